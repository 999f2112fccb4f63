/*
 * Hosts the "my messages" screen: an activity that adds a three-tab fragment once, with tabs for
 * system messages, conversations and contacts. The conversations and contacts tabs share a base
 * fragment that reloads on each resume and each pull-to-refresh. It asks the subclass for chat
 * user names in display order, fetches one customer per name from the server in the background,
 * and hands the customers back in the same order. Tapping a row opens ChatActivity for that
 * customer unless generateIntent refuses, for example when the row is the current user.
 */
package com.obrira.kuke.ui.mine.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.obrira.kuke.ChatHelper;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.entity.Chat;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.rest.HttpService;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.fragment.BaseFragment;
import com.obrira.kuke.ui.common.fragment.SlidingTabsFragment;
import com.obrira.kuke.ui.listener.OnItemClickListener;
import com.obrira.kuke.ui.mine.adapter.ChatAdapter;
import com.obrira.kuke.ui.mine.adapter.ContactCustomerAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 我的消息: 系统消息、会话和联系人三个标签页
 */
public class ChatsActivity extends BaseActivity {

    public static Intent generateIntent(Context context) {
        return new Intent(context, ChatsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("我的消息");
        // On recreation the fragment manager restores the tabs fragment itself, so adding it only
        // on a fresh start avoids two stacked copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, new TabsFragment()).commit();
        }
    }

    public static class TabsFragment extends SlidingTabsFragment {
        @Override
        protected void populateTabs(FragmentPagerItems pages) {
            pages.add(FragmentPagerItem.of("系统消息", SysMessageFragment.class));
            pages.add(FragmentPagerItem.of("会话", ConversationsFragment.class));
            pages.add(FragmentPagerItem.of("联系人", ContactsFragment.class));
        }
    }

    /**
     * 聊天对象列表: 聊天用户名 (客户号) 经服务器换成客户信息后显示
     */
    public abstract static class PeersFragment extends BaseFragment implements OnItemClickListener {
        /**
         * Set in onCreateView; subclasses attach their adapter to it in show().
         */
        protected RecyclerView recyclerView;
        private SwipeRefreshLayout swipe;
        /**
         * Shown only when a load finishes with no customers.
         */
        private View emptyView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.swipe_recycler_view, container, false);
            swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    load();
                }
            });
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            emptyView = view.findViewById(R.id.jump_layout);
            ((TextView) view.findViewById(R.id.tv_text)).setText(emptyText());
            // The empty layout's button is hidden for these lists, leaving only the text from
            // emptyText().
            view.findViewById(R.id.btn_coupons_go).setVisibility(View.GONE);
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            load();
        }

        private void load() {
            // User names are read on the UI thread before the task starts; only the server lookups
            // run in call().
            final List<String> userNames = userNames();
            final HttpService httpService = getAppContext().getHttpService();
            swipe.setRefreshing(true);
            new JupiterAsyncTask<List<Customer>>(getActivity()) {
                @Override
                public List<Customer> call() throws Exception {
                    List<Customer> customers = new ArrayList<Customer>();
                    // One request per user name, in order, so the result lines up index by index
                    // with userNames(). Each name must parse as a decimal customer id, so "2048"
                    // looks up customer 2048.
                    for (String userName : userNames) {
                        customers.add(httpService.findCustomerByCustomerId(Integer.parseInt(userName)));
                    }
                    return customers;
                }

                @Override
                protected void onSuccess(List<Customer> customers) throws Exception {
                    show(customers);
                    // The empty view follows the result, so an empty name list, such as no
                    // conversations yet, shows the empty text.
                    emptyView.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    // Stops the spinner started at the top of load().
                    swipe.setRefreshing(false);
                }
            }.execute();
        }

        protected void openChat(Customer customer) {
            // A null Intent, meaning no chat login or a row that is the current user, is ignored
            // without feedback.
            Intent intent = ChatActivity.generateIntent(getActivity(), customer);
            if (intent != null) {
                startActivity(intent);
            }
        }

        protected abstract String emptyText();

        /** 列表中的聊天用户名, 按显示顺序 */
        protected abstract List<String> userNames();

        /** customers 与 userNames() 一一对应 */
        protected abstract void show(List<Customer> customers);
    }

    /**
     * 会话: 有消息的会话 (系统账号除外), 最近的在前
     */
    public static class ConversationsFragment extends PeersFragment {
        private final ChatAdapter adapter = new ChatAdapter(this);

        @Override
        protected String emptyText() {
            return "暂无会话";
        }

        @Override
        protected List<String> userNames() {
            // Conversations with no last message are left out, which also keeps the comparator
            // below from meeting a null.
            List<EMConversation> conversations = new ArrayList<EMConversation>();
            for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
                // 系统消息在"系统消息"页
                if (conversation.getLastMessage() != null && !ChatHelper.SYSTEM_USER.equals(conversation.getUserName())) {
                    conversations.add(conversation);
                }
            }
            Collections.sort(conversations, new Comparator<EMConversation>() {
                @Override
                public int compare(EMConversation c1, EMConversation c2) {
                    long t1 = c1.getLastMessage().getMsgTime(), t2 = c2.getLastMessage().getMsgTime();
                    // Sorts descending by last message time: times 300, 100 and 200 become 300,
                    // 200, 100. Comparing the longs directly, rather than subtracting them, avoids
                    // casting a large difference to int.
                    return t1 > t2 ? -1 : (t1 == t2 ? 0 : 1);
                }
            });
            List<String> userNames = new ArrayList<String>();
            for (EMConversation conversation : conversations) {
                userNames.add(conversation.getUserName());
            }
            return userNames;
        }

        @Override
        protected void show(List<Customer> customers) {
            // Each customer becomes a Chat holding only the id and nickname, in the same order, so
            // adapter positions match the sorted conversations.
            List<Chat> chats = new ArrayList<Chat>();
            for (Customer customer : customers) {
                Chat chat = new Chat();
                chat.setToId(customer.getCustomerId());
                chat.setToName(customer.getNickName());
                chats.add(chat);
            }
            adapter.clear();
            adapter.addAll(chats);
            // The adapter is attached again after each load; the same adapter instance lasts as
            // long as the fragment.
            recyclerView.setAdapter(adapter);
        }

        @Override
        public void onItemClick(View view, int position) {
            Chat chat = adapter.get(position);
            // Rebuilds a Customer from the row's id and nickname only, so with a blank nickname
            // ChatActivity titles the chat with the id, since no customer name is carried.
            Customer customer = new Customer();
            customer.setCustomerId(chat.getToId());
            customer.setNickName(chat.getToName());
            openChat(customer);
        }
    }

    /**
     * 联系人: 聊天好友
     */
    public static class ContactsFragment extends PeersFragment {
        private final ContactCustomerAdapter adapter = new ContactCustomerAdapter(this, null);

        @Override
        protected String emptyText() {
            return "暂无联系人";
        }

        @Override
        protected List<String> userNames() {
            // Contact names come from the chat SDK's contact list, in the order it returns them.
            return EMContactManager.getInstance().getContactUserNames();
        }

        @Override
        protected void show(List<Customer> customers) {
            adapter.clear();
            adapter.addAll(customers);
            recyclerView.setAdapter(adapter);
        }

        @Override
        public void onItemClick(View view, int position) {
            // Contacts already hold full Customer objects, so the row's customer is passed
            // straight through.
            openChat(adapter.get(position));
        }
    }
}
