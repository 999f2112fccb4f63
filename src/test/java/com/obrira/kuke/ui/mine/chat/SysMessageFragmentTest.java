/*
 * Checks the system-message inbox on the chats screen. Messages are sent through notices, the
 * logged-in customer opens the system page, and its rows show title and read state, newest first.
 * A tap opens a message and marks it read. Long presses bring up a menu whose options delete one
 * row, mark one or all read, or clear everything, and each effect is checked both on screen and in
 * the local table through MessageDao. A second test checks that messages are kept per customer.
 * openInbox reassigns dao and list, which the row helpers read.
 */
package com.obrira.kuke.ui.mine.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.chat.MessageManager;
import com.obrira.kuke.sqlite.MessageDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SysMessageFragmentTest extends KukeTestBase {

    private MessageDao dao;
    private RecyclerView list;

    @Before
    @After
    public void noMessages() throws Exception {
        // Resets the chat manager and empties the process-wide message table before and after each
        // test, so rows and counts start from nothing.
        EMChatManager.reset();
        dao = new MessageDao(RuntimeEnvironment.getApplication());
        dao.deleteAll();
    }

    @Test
    public void manageTheInbox() throws Exception {
        MessageDialogFragmentTest.notices(1, "认证提醒", MessageManager.TYPE_INTENT, MessageManager.LINK_AUTH, null, "需求有新竞标", MessageManager.TYPE_INTENT, MessageManager.LINK_DEMAND, null,
                "订单已完成", MessageManager.TYPE_INTENT, MessageManager.LINK_ORDER, "901", "系统维护通知", null, null, null);
        loginAs("lilei", "123456");
        openInbox();
        // Newest first: the message sent last is the top row.
        assertRows("系统维护通知 未读", "订单已完成 未读", "需求有新竞标 未读", "认证提醒 未读");

        // a tap opens it and marks it read
        row(1).performClick();
        settle();
        assertEquals("订单已完成", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        assertRows("系统维护通知 未读", "订单已完成 已读", "需求有新竞标 未读", "认证提醒 未读");

        // Deleting row 2 removes 需求有新竞标, and the rows below it move up.
        choose(2, "删除");
        assertRows("系统维护通知 未读", "订单已完成 已读", "认证提醒 未读");
        choose(0, "标为已读");
        assertRows("系统维护通知 已读", "订单已完成 已读", "认证提醒 未读");
        // This option applies to every row, whichever row was long-pressed.
        choose(2, "全部标为已读");
        assertRows("系统维护通知 已读", "订单已完成 已读", "认证提醒 已读");
        // Checks the table as well as the list: no unread entries remain, and three rows are left
        // after the delete.
        assertEquals(0, dao.countOf("statusRead", "未读"));
        assertEquals(3, dao.queryForAll("sendTime", true).size());
        // Clearing empties both the list and the table.
        choose(1, "清空全部");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, dao.queryForAll("sendTime", true).size());
    }

    @Test
    public void eachCustomerHasHerOwnInbox() throws Exception {
        MessageDialogFragmentTest.notices(1, "认证提醒", MessageManager.TYPE_INTENT, MessageManager.LINK_AUTH, null);
        loginAs("lilei", "123456");
        // The message was sent to customer 1. Logging in as customer 2 next must show an empty
        // inbox, and returning to customer 1 shows the message again, still unread.
        loginAs("hanmeimei", "654321");
        openInbox();
        assertRows();
        loginAs("lilei", "123456");
        openInbox();
        assertRows("认证提醒 未读");
    }

    /** The logged-in customer's message table, and the list of the chats screen's system-message page. */
    private void openInbox() throws Exception {
        // A new MessageDao is made after each login, since the table it reads belongs to the
        // logged-in customer.
        dao = new MessageDao(RuntimeEnvironment.getApplication());
        ChatsActivity chats = Robolectric.buildActivity(ChatsActivity.class, ChatsActivity.generateIntent(RuntimeEnvironment.getApplication())).setup().get();
        list = (RecyclerView) ChatsActivityTest.page(chats, SysMessageFragment.class).getView().findViewById(R.id.recycler);
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long press on a row, then the option. */
    private void choose(int position, String option) throws Exception {
        row(position).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Clicks every item whose text equals option. If none matches, nothing is clicked and the
        // assertions that follow fail.
        for (int i = 0; i < menu.getItems().length; i++)
            if (option.equals(menu.getItems()[i].toString())) menu.clickOnItem(i);
        settle();
    }

    /** Each row as "title read-state", top to bottom. */
    private void assertRows(String... rows) throws Exception {
        settle();
        assertEquals(rows.length, list.getAdapter().getItemCount());
        for (int i = 0; i < rows.length; i++) {
            View row = row(i);
            String state = ((TextView) row.findViewById(R.id.tvReaded)).getText().toString();
            assertEquals(rows[i], ((TextView) row.findViewById(R.id.tvTitle)).getText() + " " + state);
            // The new-message icon is shown exactly when the row reads 未读.
            assertEquals(state.equals("未读") ? View.VISIBLE : View.GONE, row.findViewById(R.id.image_new_msg).getVisibility());
        }
    }
}
