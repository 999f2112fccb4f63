/*
 * Shows the message history with one customer and sends text messages through the Easemob chat
 * SDK, using the customer's id as a string for the peer's chat user name. Callers get the Intent
 * from generateIntent, which refuses when no chat user is logged in or the peer is the current
 * user. The list is rebuilt from the SDK's stored conversation on each resume, on each incoming
 * message from this peer, and after each successful send. The event listener is registered only
 * between onResume and onPause.
 */
package com.obrira.kuke.ui.mine.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMEventListener;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifierEvent;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.CalendarUtils;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.ui.common.BaseActivity;

import java.util.Date;

/**
 * 单聊: 与一位客户的消息记录和发送框。聊天用户名为客户号
 */
public class ChatActivity extends BaseActivity {

    public static final String EXTRA_CUSTOMER = "customer";

    private String userName;
    private ArrayAdapter<EMMessage> adapter;
    private EditText etMessage;

    /**
     * 未登录聊天或与自己聊天时返回 null
     */
    public static Intent generateIntent(Context context, Customer customer) {
        // Callers must handle a null result: with current user "1024" and a customer whose id is
        // 1024, no Intent is made.
        String me = EMChatManager.getInstance().getCurrentUser();
        if (StringUtils.isBlank(me) || me.equals(String.valueOf(customer.getCustomerId()))) {
            return null;
        }
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_CUSTOMER, customer);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Customer customer = (Customer) getIntent().getSerializableExtra(EXTRA_CUSTOMER);
        // The peer's chat user name; the event filter, every refresh and every send use it.
        userName = String.valueOf(customer.getCustomerId());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title falls back from nickname to customer name to the id, so a Customer carrying
        // only an id still gets a title.
        String name = StringUtils.isNotBlank(customer.getNickName()) ? customer.getNickName() : customer.getCustomerName();
        getSupportActionBar().setTitle(StringUtils.isNotBlank(name) ? name : userName);

        etMessage = (EditText) findViewById(R.id.etMessage);
        final String me = EMChatManager.getInstance().getCurrentUser();
        // Resource id 0 is never inflated, because getView is overridden and inflates the row
        // layout itself.
        adapter = new ArrayAdapter<EMMessage>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.row_chat_message, null);
                }
                EMMessage message = getItem(position);
                // 自己发的靠右, 对方的靠左
                ((LinearLayout) convertView).setGravity(me.equals(message.getFrom()) ? Gravity.END : Gravity.START);
                ((TextView) convertView.findViewById(R.id.tvChatTime))
                        .setText(CalendarUtils.formatDateTimeNotSecond(new Date(message.getMsgTime())));
                ((TextView) convertView.findViewById(R.id.tvMessage)).setText(message.getBody().getMessage());
                return convertView;
            }
        };
        ((ListView) findViewById(R.id.listMessages)).setAdapter(adapter);
    }

    /** 对方的新消息在聊天页显示时立即显示 */
    private final EMEventListener listener = new EMEventListener() {
        @Override
        public void onEvent(EMNotifierEvent event) {
            // Only messages whose sender is this peer trigger a reload, which is posted to the UI
            // thread because it changes the adapter.
            if (userName.equals(((EMMessage) event.getData()).getFrom())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing before registering picks up messages that arrived while the screen was
        // paused, since no listener was active then.
        refresh();
        EMChatManager.getInstance().registerEventListener(listener);
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so no refresh runs while the
        // activity is in the background.
        EMChatManager.getInstance().unregisterEventListener(listener);
        super.onPause();
    }

    private void refresh() {
        // The whole list is replaced with the conversation's stored messages rather than appended
        // to, so the view matches the SDK's store after each call.
        adapter.clear();
        adapter.addAll(EMChatManager.getInstance().getConversation(userName).getAllMessages());
    }

    public void onSendClick(View view) {
        String text = etMessage.getText().toString();
        // Blank input sends nothing; any other text goes out untrimmed.
        if (StringUtils.isBlank(text)) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(text, userName);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The input is cleared only once the send succeeds, so a failed message
                        // stays in the box for another try.
                        etMessage.setText("");
                        refresh();
                    }
                });
            }

            @Override
            public void onError(int code, final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAppContext().showToastShort("发送失败:" + error);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
