/*
 * Robolectric tests of the customer's demand list. Each test logs in, follows the dashboard
 * drawer's demand entry into DemandsActivity, and then drives row buttons, dialogs and the screens
 * that follow. Results are checked on screen, through toasts and row texts, and on the server,
 * through the app's HTTP service. The first test covers an empty list, a refused close, an
 * accepted close and a deletion. The second follows a bid through the expert list, expert detail
 * and purchase screens to the payment screen. The tall-screen qualifier matters because
 * RecyclerView only has children for rows that are laid out.
 */
package com.obrira.kuke.ui.mine.demand;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.meta.DemandStatus;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.obrira.kuke.ui.dashboard.ExpertListActivity;
import com.obrira.kuke.ui.expert.BuyServiceActivity;
import com.obrira.kuke.ui.expert.ExpertDetailActivity;
import com.obrira.kuke.ui.mine.order.PayOrderActivity;
import com.obrira.kuke.vo.DemandQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

// a tall screen, so that every row of the lists is laid out
@Config(qualifiers = "h2000dp")
public class DemandsActivityTest extends KukeTestBase {

    /** Logs in, opens 需求 in the dashboard's drawer and waits until the list shows rows. */
    private static DemandsActivity openMyDemands(String user, String password, int rows) throws Exception {
        // The position is set before the dashboard is built, so it is already in place when the
        // dashboard's setup runs.
        setPosition(39.91, 116.40);
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class,
                loginAs(user, password)).setup();
        settle();
        // The click does not switch activities under Robolectric. nextStarted reads back the
        // intent it started, so DemandsActivity is built with exactly the extras the dashboard put
        // in.
        dashboard.get().findViewById(R.id.mine_menu_item_demands).performClick();
        Intent next = nextStarted(dashboard.get());
        // The dashboard is torn down before the list screen is built, so only one of the two
        // activities is live while the test waits for rows.
        dashboard.pause().stop().destroy();
        DemandsActivity screen = Robolectric.buildActivity(DemandsActivity.class, next).setup().get();
        waitForRows(screen, rows);
        return screen;
    }

    /**
     * Returns the list once its child count equals rows exactly. On the tall screen every row is a
     * laid-out child, so the child count matches the number of demands. Passing 0 waits for an
     * empty list.
     */
    private static RecyclerView waitForRows(Activity screen, final int rows) throws Exception {
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == rows;
            }
        });
        return list;
    }

    /**
     * row is an index among laid-out children, not an adapter position. The two agree here only
     * because all rows fit on the screen.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Taps a row's button, confirms the dialog if one opens, and waits for the toast. */
    private static String tap(RecyclerView list, int row, int id, boolean confirm) throws Exception {
        // The toast record is cleared first, so the wait below cannot be met by a toast left over
        // from an earlier tap.
        ShadowToast.reset();
        list.getChildAt(row).findViewById(id).performClick();
        // Only a tap that asks for confirmation opens an AlertDialog. The latest dialog is taken
        // to be this tap's, and its positive button is pressed.
        if (confirm) ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads a demand's status from the HTTP service rather than from the screen, querying customer
     * 1's demands. Returns null when the id is not in the returned content.
     */
    private static DemandStatus serverStatus(int demandId) {
        DemandQuery query = new DemandQuery();
        query.setCustomerId(1);
        for (com.obrira.kuke.entity.Demand d : ((AppContext) RuntimeEnvironment.getApplication()).getHttpService().pagedDemands(query).getContent())
            if (d.getDemandId() == demandId) return d.getStatus();
        return null;
    }

    @Test
    public void listCloseAndDeleteMyDemands() throws Exception {
        // none yet
        DemandsActivity empty = openMyDemands("hanmeimei", "654321", 0);
        // The empty case is reported only by a toast. Waiting for it also ensures the load has
        // finished before the jump layout's visibility is checked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(empty.getString(R.string.demand_null_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.jump_layout).getVisibility());

        // A second user, who has two demands. As the serverStatus checks below show, row 0 is
        // demand 2 and row 1 is demand 1.
        DemandsActivity screen = openMyDemands("lilei", "123456", 2);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        assertEquals("【上门服务-数据库】数据库查询太慢，需要上门优化", text(list, 0, R.id.tvTitle));
        assertEquals("【远程协助-Android】应用启动时闪退，求排查", text(list, 1, R.id.tvTitle));
        assertEquals("竞标人数:1", text(list, 1, R.id.btnExpert));

        // Row 1 already has one bidder, so closing it is refused. Row 0 has none, so it closes.
        assertEquals("该需求已被竞标，不能关闭", tap(list, 1, R.id.btnClose, true));
        assertEquals("关闭需求成功", tap(list, 0, R.id.btnClose, true));
        // After settling, the list has rebound, and the closed demand now sits at index 1.
        settle();
        // the closed demand sorts after the open one and offers 删除需求
        assertEquals("【上门服务-数据库】数据库查询太慢，需要上门优化", text(list, 1, R.id.tvTitle));
        assertEquals("删除需求", text(list, 1, R.id.btnClose));
        assertEquals(DemandStatus.CLOSED, serverStatus(2));

        // Deleting the closed demand removes it from the list, leaving one row. The open demand 1
        // keeps WAITINGSOLVE on the server.
        assertEquals("删除需求成功！", tap(list, 1, R.id.btnClose, true));
        waitForRows(screen, 1);
        assertEquals(DemandStatus.DELETE, serverStatus(2));
        assertEquals(DemandStatus.WAITINGSOLVE, serverStatus(1));
    }

    @Test
    public void hireAnExpertWhoBidOnMyDemand() throws Exception {
        // Row 0 has no bidder, so its expert button only shows a toast and starts nothing; that is
        // why this tap passes no confirm.
        DemandsActivity screen = openMyDemands("lilei", "123456", 2);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        assertEquals("当前无专家竞标", tap(list, 0, R.id.btnExpert, false));

        list.getChildAt(1).findViewById(R.id.btnExpert).performClick();
        Intent next = nextStarted(screen);
        assertEquals(ExpertListActivity.class.getName(), next.getComponent().getClassName());
        ExpertListActivity experts = Robolectric.buildActivity(ExpertListActivity.class, next).setup().get();
        RecyclerView expertList = waitForRows(experts, 1);
        // the bidder with her skills
        assertEquals("Android、iOS", text(expertList, 0, R.id.tvSkills));
        // Demand id 1 travels from the expert list into the detail intent, and from there into the
        // purchase intent, so the purchase is tied to this demand.
        expertList.getChildAt(0).performClick();
        next = nextStarted(experts);
        assertEquals(1, next.getIntExtra(ExpertDetailActivity.DEMAND_ID, -1));

        final ExpertDetailActivity detail = Robolectric.buildActivity(ExpertDetailActivity.class, next).setup().get();
        // The detail page loads asynchronously. Its private skills field becoming non-null is
        // taken as the sign that the page, including its purchase button, is ready.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.getField(detail, "skills") != null;
            }
        });
        ArrayList<View> buy = new ArrayList<View>();
        // The purchase button is found by its visible text across the whole window, and the first
        // match is clicked.
        detail.getWindow().getDecorView().findViewsWithText(buy, "购买服务", View.FIND_VIEWS_WITH_TEXT);
        buy.get(0).performClick();
        next = nextStarted(detail);
        assertEquals(1, next.getIntExtra(BuyServiceActivity.DEMAND_ID, -1));

        BuyServiceActivity buyService = Robolectric.buildActivity(BuyServiceActivity.class, next).setup().get();
        final Spinner skills = (Spinner) buyService.findViewById(R.id.spinnerSkill);
        // The purchase button is pressed only after the skill spinner has been filled and has a
        // selected item.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return skills.getSelectedItem() != null;
            }
        });
        ((Button) buyService.findViewById(R.id.button7)).performClick();
        next = nextStarted(buyService);
        assertEquals(PayOrderActivity.class.getName(), next.getComponent().getClassName());
        // Buying for demand 1 both opens the payment screen and moves the demand to SOLVING on the
        // server.
        assertEquals(DemandStatus.SOLVING, serverStatus(1));
    }
}
