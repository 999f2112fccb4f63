/*
 * Checks bidding on demands from the list that the dashboard's map opens in expert mode, against
 * the test server. The tall screen qualifier lets the RecyclerView lay out all three rows, so rows
 * are read by child index. The synchronized block on the server object covers building the list
 * and tapping a button, which lets the tap come before the row's status reply. waitFor, with
 * waitForToast built on it, waits for each asynchronous answer before the next assertion.
 */
package com.obrira.kuke.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.DemandExpert;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

// a tall screen, so that every row of the lists is laid out
@Config(qualifiers = "h2000dp")
public class DemandListActivityTest extends KukeTestBase {

    /**
     * Gives waitFor a condition that holds once the latest toast has exactly this text.
     */
    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void expertBidsOnNearbyDemand() throws Exception {
        // The position is set before login, so the demands loaded in expert mode are those near
        // this point.
        setPosition(39.91, 116.40);
        final ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class,
                loginAs("hanmeimei", "654321")).setup();
        settle();
        // expert mode: the map loads the demands around
        shadowOf(dashboard.get()).clickMenuItem(R.id.action_account_type);
        // Waits until the map fragment holds its demand list, since the list screen is built from
        // it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dashboard.get().getDashboardMapFragment().getListDemands() != null;
            }
        });

        DemandListActivity screen;
        final RecyclerView list;
        // taps 竞标 on a demand already bid on before its status has arrived
        synchronized (server()) {
            screen = Robolectric.buildActivity(DemandListActivity.class, DemandListActivity.generateIntent(dashboard.get(),
                    dashboard.get().getDashboardMapFragment().getListDemands())).setup().get();
            list = (RecyclerView) screen.findViewById(R.id.recycler);
            assertEquals(3, list.getChildCount());
            assertEquals("【远程协助-Android】应用启动时闪退，求排查",
                    ((TextView) list.getChildAt(2).findViewById(R.id.tvTitle)).getText().toString());
            // Row 2 is a demand this account already bid on; the tap must be refused with a toast,
            // and the button then shows the bid state.
            list.getChildAt(2).findViewById(R.id.btnAccept).performClick();
        }
        waitForToast("该需求您已竞标，请不用重复竞标");
        assertEquals("已竞标", ((Button) list.getChildAt(2).findViewById(R.id.btnAccept)).getText().toString());

        Button bid = (Button) list.getChildAt(0).findViewById(R.id.btnAccept);
        assertEquals("【技术咨询-JavaScript】前端框架选型咨询",
                ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        // Row 0 starts unbid and enabled. After the bid it is relabelled and disabled, and the
        // server holds exactly one bid for demand id 3, from this account.
        assertTrue(bid.isEnabled());
        bid.performClick();
        waitForToast("竞标信息已经发送给用户");
        assertEquals("已竞标", bid.getText().toString());
        assertFalse(bid.isEnabled());
        List<DemandExpert> bids = ((AppContext) RuntimeEnvironment.getApplication()).getHttpService().getDemandExpertsByDemandId(3);
        assertEquals(1, bids.size());
        assertEquals("韩梅梅", bids.get(0).getExpert().getNickName());

        // the bid-on row asks its status again and is reused for a demand not bid on before the answer
        RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(2));
        list.getAdapter().bindViewHolder(row, 2);
        list.getAdapter().bindViewHolder(row, 1);
        settle();
        bid = (Button) row.itemView.findViewById(R.id.btnAccept);
        assertEquals("竞标", bid.getText().toString());
        assertTrue(bid.isEnabled());
        // Destroyed by hand, as this class has no @After for the dashboard.
        dashboard.pause().stop().destroy();
    }
}
