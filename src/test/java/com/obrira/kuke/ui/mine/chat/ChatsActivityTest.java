/*
 * Checks the conversation list on the chats screen. Two incoming messages are queued for customer
 * 1 before login, and the dashboard's chat menu item yields the intent that starts ChatsActivity.
 * The conversations page then lists both senders, newest first. Tapping a conversation opens
 * ChatActivity with that sender's name and first message. page locates a tab's fragment among the
 * child fragments of the screen's container fragment, and other tests in this package reuse it.
 */
package com.obrira.kuke.ui.mine.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.ui.dashboard.DashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

public class ChatsActivityTest extends KukeTestBase {

    @Before
    public void newChatCloud() {
        EMChatManager.reset();
    }

    @Test
    public void seeMyConversationsAndOpenOne() throws Exception {
        // two experts wrote to 李雷 (customer 1) from their phones, 王强 last
        EMChatManager.getInstance().sendFrom("2", EMMessage.createTxtSendMessage("需求我看过了，可以远程协助", "1"));
        // The pause gives the second message a later time, so its sender is expected at the top of
        // the list.
        Thread.sleep(5);
        EMChatManager.getInstance().sendFrom("3", EMMessage.createTxtSendMessage("数据库的问题可以上门看看", "1"));

        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, loginAs("lilei", "123456")).setup();
        dashboard.get().findViewById(R.id.mine_menu_item_chat).performClick();
        Intent next = nextStarted(dashboard.get());
        dashboard.pause().stop().destroy();

        ChatsActivity chats = Robolectric.buildActivity(ChatsActivity.class, next).setup().get();
        ((ViewPager) chats.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The page selected just above is looked up through page by fragment type, not by pager
        // position.
        final RecyclerView list = (RecyclerView) page(chats, ChatsActivity.ConversationsFragment.class).getView().findViewById(R.id.recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both an adapter and two laid-out rows are required, since the conversations are
                // filled in after the page appears.
                return list.getAdapter() != null && list.getChildCount() == 2;
            }
        });
        assertEquals("王强", name(list, 0));
        assertEquals("韩梅梅", name(list, 1));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(chats)).setup().get();
        assertEquals("韩梅梅", chat.getSupportActionBar().getTitle());
        assertEquals("需求我看过了，可以远程协助", ChatActivityTest.message(chat, 0));
    }

    static Fragment page(ChatsActivity chats, Class<? extends Fragment> type) {
        Fragment tabs = chats.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        for (Fragment f : tabs.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return f;
        // Failing with an assertion names the missing fragment type in the test report instead of
        // handing back null.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvCustomerName)).getText().toString();
    }
}
