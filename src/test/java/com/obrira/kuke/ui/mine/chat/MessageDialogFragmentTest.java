/*
 * Checks the dialogs that show system messages. Messages are sent to customer 1 through the server
 * endpoint before login. The dashboard's unread badge then counts them and opens them one at a
 * time, oldest first; each dialog's forward button follows the message's link, and its close
 * button moves to the next message. A second test checks that a message dialog opened from the
 * chats screen's system page survives recreation. With the Choreographer paused, time is advanced
 * by hand: frames runs the main looper, shown and started build on it, and notices is shared with
 * the inbox tests.
 */
package com.obrira.kuke.ui.mine.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.obrira.kuke.AppContext;
import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.chat.MessageManager;
import com.obrira.kuke.entity.Promotion;
import com.obrira.kuke.sqlite.MessageDao;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.obrira.kuke.ui.dashboard.KookerActivityDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import kukeserver.MessageEndpoints;

public class MessageDialogFragmentTest extends KukeTestBase {

    /** The local message table outlives a test (the database helper is process-wide): start and end empty. */
    @Before
    @After
    public void noMessages() throws Exception {
        EMChatManager.reset();
        // Emptying the table on both sides keeps counts such as the badge's 3 exact whatever order
        // the tests run in.
        new MessageDao(RuntimeEnvironment.getApplication()).deleteAll();
    }

    @Test
    public void readNewMessagesAndFollowTheirLinks() throws Exception {
        // The web link is stored without a scheme; compare it with the full URL expected at the
        // browser step.
        String page = AppContext.SERVER_URL.substring("http://".length()) + "/promotion/1.html";
        // Three messages of four fields each: an in-app link to promotion 1, a web link to page,
        // and one with no link at all.
        notices(1, "COE实训季开始了", MessageManager.TYPE_INTENT, MessageManager.LINK_ACTIVITY, "1",
                "活动规则", MessageManager.TYPE_WEB, page, null,
                "系统维护通知", null, null, null);
        Intent next = loginAs("lilei", "123456");
        // the unread badge pulses for ever: frames run only when the test moves the clock (frames())
        ShadowChoreographer.setPaused(true);
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        DashboardActivity dashboard = controller.get();
        View badge = dashboard.findViewById(R.id.rl_msg);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Three unread messages, so the badge reads 3.
        assertEquals("3", ((TextView) badge.findViewById(R.id.msg_num)).getText().toString());

        // the oldest first; its link opens the promotion
        badge.performClick();
        Dialog dialog = shown(dashboard, "COE实训季开始了", "下一条");
        dialog.findViewById(R.id.btn_forword).performClick();
        Intent link = started(dashboard);
        // The in-app link with data "1" becomes a start of KookerActivityDetail carrying promotion
        // 1.
        assertEquals(KookerActivityDetail.class.getName(), link.getComponent().getClassName());
        assertEquals(1, ((Promotion) link.getSerializableExtra(KookerActivityDetail.EXTRA_PROMOTION)).getPromotionId());

        // 下一条: a web link, opened in the browser with http:// put in front
        dialog.findViewById(R.id.btn_close).performClick();
        dialog = shown(dashboard, "活动规则", "下一条");
        dialog.findViewById(R.id.btn_forword).performClick();
        link = started(dashboard);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://" + page, link.getDataString());

        // the last one has no link: no forward button; closing it clears the badge
        dialog.findViewById(R.id.btn_close).performClick();
        // The last message's close button reads 关闭 instead of 下一条.
        dialog = shown(dashboard, "系统维护通知", "关闭");
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_forword).getVisibility());
        dialog.findViewById(R.id.btn_close).performClick();
        // The badge is checked only after 20 frames have run, which gives the close time to take
        // effect.
        frames(20);
        assertEquals(View.GONE, badge.getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void openMessageStaysOnRotation() throws Exception {
        notices(1, "系统维护通知", null, null, null);
        loginAs("lilei", "123456");
        ActivityController<ChatsActivity> controller = Robolectric.buildActivity(ChatsActivity.class,
                ChatsActivity.generateIntent(RuntimeEnvironment.getApplication())).setup();
        settle();
        ((RecyclerView) ChatsActivityTest.page(controller.get(), SysMessageFragment.class).getView().findViewById(R.id.recycler))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        // recreate destroys and rebuilds the activity as a rotation would. The dialog is therefore
        // found again through the new instance's fragments, under the same tag.
        controller.recreate();
        settle();
        Dialog dialog = ((MessageDialogFragment) ChatsActivityTest.page(controller.get(), SysMessageFragment.class)
                .getChildFragmentManager().findFragmentByTag("MessageDialogFragment")).getDialog();
        assertEquals("系统维护通知", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
    }

    /** The server sends system messages to the customer, one per (title, link type, link url, link data), a moment apart. */
    static void notices(int customerId, String... fields) throws Exception {
        // Steps by four, so fields must come in complete groups of four, or fields[i + 3] runs
        // past the end. The content is the title plus a fixed suffix, which shown checks.
        for (int i = 0; i < fields.length; i += 4) {
            MessageEndpoints.sendSystemMessage(customerId, fields[i], fields[i] + "：详情见链接", fields[i + 1], fields[i + 2], fields[i + 3]);
            // The pause gives each message a later send time than the one before, so the order of
            // the dialogs and inbox rows is fixed.
            Thread.sleep(5);
        }
    }

    /** Runs the main looper n frames on (the Choreographer is paused). */
    private static void frames(int n) throws Exception {
        // Each frame sleeps 10 ms of real time and then runs the main looper 20 ms ahead, so
        // frames(20) moves it 400 ms.
        for (int i = 0; i < n; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private static Intent started(DashboardActivity dashboard) throws Exception {
        // Polls one frame at a time, up to 500 frames, until an activity start is queued.
        // getNextStartedActivity then takes the start off the queue, so each call returns a newer
        // start, or null if none arrived.
        for (int i = 0; i < 500 && shadowOf(dashboard).peekNextStartedActivity() == null; i++) frames(1);
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private static Dialog shown(DashboardActivity dashboard, String title, String closeText) throws Exception {
        // The dialog is the fragment tagged MessageDialogFragment inside the dashboard map
        // fragment. Its content must be the title plus the suffix that notices adds, and the close
        // button's text tells whether more messages follow.
        frames(20);
        Dialog dialog = ((MessageDialogFragment) dashboard.getDashboardMapFragment().getChildFragmentManager()
                .findFragmentByTag("MessageDialogFragment")).getDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(title + "：详情见链接", ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        assertEquals(closeText, ((TextView) dialog.findViewById(R.id.btn_close)).getText().toString());
        return dialog;
    }
}
