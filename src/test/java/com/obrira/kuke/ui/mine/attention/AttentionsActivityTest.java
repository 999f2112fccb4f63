/*
 * Checks the followed-experts screen reached from the dashboard drawer as lilei. Unfollowing
 * removes rows and shows a toast, a row opens the expert's detail, and an empty list shows a tip
 * with a way to ExpertListActivity. openAttentions builds a dashboard from the login intent, waits
 * for its map to hold experts, taps the drawer item and starts the resulting screen. The second
 * test unfollows two rows in quick succession and checks that both are gone.
 */
package com.obrira.kuke.ui.mine.attention;

import static com.obrira.kuke.ui.expert.ExpertScreens.http;
import static com.obrira.kuke.ui.expert.ExpertScreens.texts;
import static com.obrira.kuke.ui.expert.ExpertScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.obrira.kuke.ui.dashboard.ExpertListActivity;
import com.obrira.kuke.ui.expert.ExpertDetailActivity;
import com.obrira.kuke.vo.ResultCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class AttentionsActivityTest extends KukeTestBase {

    /** Drawer 关注, once the map has found the experts nearby. */
    private ActivityController<AttentionsActivity> openAttentions(Intent dashboardIntent) throws Exception {
        // The dashboard is built from the intent that loginAs returned, so it opens as the
        // signed-in customer.
        final ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, dashboardIntent).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The drawer item is tapped only after the map fragment holds its expert list.
                return dashboard.get().getDashboardMapFragment().getListExperts() != null;
            }
        });
        dashboard.get().findViewById(R.id.mine_menu_item_attentions).performClick();
        Intent intent = nextStarted(dashboard.get());
        // The dashboard is torn down before the attentions screen is built, so only one of them
        // stays open.
        dashboard.pause().stop().destroy();
        return Robolectric.buildActivity(AttentionsActivity.class, intent).setup();
    }

    @Test
    public void seeAndUnfollowExperts() throws Exception {
        // Sets the device position before login, so the map searches for experts around these
        // coordinates.
        setPosition(39.935, 116.44);
        Intent dashboard = loginAs("lilei", "123456");
        ActivityController<AttentionsActivity> controller = openAttentions(dashboard);
        AttentionsActivity attentions = controller.get();
        final RecyclerView list = (RecyclerView) attentions.findViewById(R.id.recycler);
        // Waits until the list shows 韩梅梅, so the rows are loaded before any of them is tapped.
        waitText(list, "韩梅梅");
        assertTrue(texts(list).contains("王强"));
        list.getChildAt(0).findViewById(R.id.attention_cancel).performClick(); // 王强
        settle(); System.out.println("DBG " + ShadowToast.getTextOfLatestToast() + " " + list.getAdapter().getItemCount() + " " + texts(list) + " " + ShadowToast.shownToastCount());
        // The row leaves the list only after the unfollow is answered, hence the poll.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(list).contains("王强");
            }
        });
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        // After the unfollow, the server reports FAIL for getAttentionStatus(1, 3).
        assertEquals(ResultCode.FAIL, http().getAttentionStatus(1, 3).getResultCode());
        list.getChildAt(0).performClick();
        Intent detail = nextStarted(attentions);
        assertEquals(ExpertDetailActivity.class.getName(), detail.getComponent().getClassName());
        list.getChildAt(0).findViewById(R.id.attention_cancel).performClick(); // 韩梅梅
        // After the last row is unfollowed, the test waits for the expert_attention text to appear
        // on the screen.
        waitText(attentions, attentions.getString(R.string.expert_attention));
        controller.pause().stop().destroy();

        // following nobody now: a tip, and a way to the experts nearby
        controller = openAttentions(dashboard);
        attentions = controller.get();
        waitText(attentions, attentions.getString(R.string.expert_attention));
        assertEquals(attentions.getString(R.string.expert_attention_null_tip), ShadowToast.getTextOfLatestToast());
        attentions.findViewById(R.id.btn_coupons_go).performClick();
        Intent experts = nextStarted(attentions);
        assertEquals(ExpertListActivity.class.getName(), experts.getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    /** The row below is tapped as soon as the first unfollow is shown, before a frame has redrawn the list. */
    @Test
    public void unfollowTwoBeforeTheListIsRedrawn() throws Exception {
        setPosition(39.935, 116.44);
        AttentionsActivity attentions = openAttentions(loginAs("lilei", "123456")).get();
        final RecyclerView list = (RecyclerView) attentions.findViewById(R.id.recycler);
        waitText(list, "韩梅梅");
        // The second row's button is kept before any change, so it can be tapped while the list
        // still has its old layout.
        final View below = list.getChildAt(1).findViewById(R.id.attention_cancel); // 韩梅梅
        // The observer removes itself on its first onChanged. It taps the lower row once, at the
        // moment the adapter reports its first change and before any frame lays out the list
        // again.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                list.getAdapter().unregisterAdapterDataObserver(this);
                below.performClick();
            }
        });
        list.getChildAt(0).findViewById(R.id.attention_cancel).performClick(); // 王强
        settle();
        // Both unfollows must land, leaving the adapter empty.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
