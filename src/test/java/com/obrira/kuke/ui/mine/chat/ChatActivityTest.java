/*
 * Checks one-to-one chat through ChatActivity against a chat manager that EMChatManager.reset
 * clears before each test. One customer opens a chat from an expert profile and sends messages.
 * The same device then logs in as the expert, whose chat with customer 1 shows the stored
 * messages, and a message pushed in while that screen is open appears in it. The static helpers
 * read rows straight from the list's adapter or find views by text; message is also used by
 * ChatsActivityTest.
 */
package com.obrira.kuke.ui.mine.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.obrira.kuke.AppContext;
import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.ui.expert.ExpertDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ChatActivityTest extends KukeTestBase {

    @Before
    public void newChatCloud() {
        EMChatManager.reset();
    }

    @Test
    public void chatWithAnExpertWhoReadsItAfterLoggingIn() throws Exception {
        loginAs("lilei", "123456");
        Customer hanmeimei = app().getHttpService().findCustomerByCustomerId(2);
        ExpertDetailActivity expert = Robolectric.buildActivity(ExpertDetailActivity.class,
                ExpertDetailActivity.generateIntent(app(), hanmeimei)).setup().get();
        withText(expert.getWindow().getDecorView(), "在线咨询").performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(expert)).setup().get();
        assertEquals("韩梅梅", chat.getSupportActionBar().getTitle());

        // Input of only spaces produces no row, so the count stays at zero.
        send(chat, "   ");
        assertEquals(0, rows(chat).getCount());
        send(chat, "你好，想请教一个Android问题");
        send(chat, "今晚有空吗？");
        assertEquals(2, rows(chat).getCount());
        assertEquals("", ((EditText) chat.findViewById(R.id.etMessage)).getText().toString());
        // Outgoing messages line up on the END side of their row; the receiver sees the same
        // message on the START side, which is checked below.
        assertEquals(Gravity.END, gravity(chat, 1));

        // the expert logs in on the device and opens the chat with 李雷
        loginAs("hanmeimei", "654321");
        Customer lilei = app().getHttpService().findCustomerByCustomerId(1);
        ChatActivity other = Robolectric.buildActivity(ChatActivity.class, ChatActivity.generateIntent(app(), lilei)).setup().get();
        // The chat manager is reset only before each test, so the messages sent as customer 1 are
        // still there once customer 2 is logged in.
        assertEquals(2, rows(other).getCount());
        assertEquals("你好，想请教一个Android问题", message(other, 0));
        assertEquals("今晚有空吗？", message(other, 1));
        assertEquals(Gravity.START, gravity(other, 1));

        // 李雷 answers from her phone while the chat is open: it shows at once
        EMChatManager.getInstance().sendFrom("1", EMMessage.createTxtSendMessage("好的，晚上八点", "2"));
        settle();
        assertEquals(3, rows(other).getCount());
        assertEquals("好的，晚上八点", message(other, 2));
    }

    static AppContext app() {
        return (AppContext) RuntimeEnvironment.getApplication();
    }

    /**
     * Depth-first search that tests the view itself before its children. It returns the first
     * TextView whose whole text equals text, or null if no view matches.
     */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static void send(ChatActivity chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.etMessage)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
        settle();
    }

    private static ListView rows(ChatActivity chat) {
        return (ListView) chat.findViewById(R.id.listMessages);
    }

    private static View row(ChatActivity chat, int position) {
        // Asks the adapter for a fresh view with no recycled view passed in, so the row can be
        // read whether or not the ListView has laid it out.
        return rows(chat).getAdapter().getView(position, null, rows(chat));
    }

    static String message(ChatActivity chat, int position) {
        return ((TextView) row(chat, position).findViewById(R.id.tvMessage)).getText().toString();
    }

    private static int gravity(ChatActivity chat, int position) {
        // Keeps only the horizontal bits, including the relative flag. For example,
        // END|CENTER_VERTICAL compares equal to Gravity.END, and START stays distinct from LEFT.
        return ((LinearLayout) row(chat, position)).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }
}
