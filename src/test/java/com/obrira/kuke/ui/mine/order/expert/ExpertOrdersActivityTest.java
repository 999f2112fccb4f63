/*
 * Tests the expert's side of orders. The expert logs in and opens the service orders screen from
 * the drawer. The tests check which orders each tab lists, which screen a row opens for each
 * state, how a reused row resets its review label, how a service report is written, and how a
 * completed order is shown. page finds the list of the pager's current tab, and billCodes and
 * tapOrder walk its rows through row, which scrolls each into view. waitRows polls until that tab
 * holds an exact count. Helpers for clicks, texts, photos and the HTTP service come from other
 * test classes, and each test's dashboard is destroyed after it.
 */
package com.obrira.kuke.ui.mine.order.expert;

import static com.obrira.kuke.ui.common.fragment.MediaEditFragmentTest.pickPhotos;
import static com.obrira.kuke.ui.common.fragment.MediaEditFragmentTest.putPictures;
import static com.obrira.kuke.ui.mine.skill.SkillsActivityTest.clickText;
import static com.obrira.kuke.ui.mine.skill.SkillsActivityTest.http;
import static com.obrira.kuke.ui.mine.skill.SkillsActivityTest.waitFinish;
import static com.obrira.kuke.ui.mine.skill.SkillsActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.OrderState;
import com.obrira.kuke.events.RefreshOrderEvent;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.obrira.kuke.ui.mine.adapter.ExpertOrderAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

public class ExpertOrdersActivityTest extends KukeTestBase {

    /**
     * The dashboard's controller is kept so that closeDashboard can end it after the test.
     */
    private ActivityController<DashboardActivity> dashboard;

    @After
    public void closeDashboard() {
        if (dashboard != null) dashboard.pause().stop().destroy();
    }

    /** wangqiang opens 专家订单 from the drawer. */
    private ExpertOrdersActivity open() throws Exception {
        // loginAs gives the intent that starts the dashboard with this expert logged in.
        dashboard = Robolectric.buildActivity(DashboardActivity.class, loginAs("wangqiang", "111111")).setup();
        dashboard.get().findViewById(R.id.mine_menu_item_expertorderbills).performClick();
        // The screen is built from the intent the drawer click started, as the system would start
        // it.
        ExpertOrdersActivity orders = Robolectric.buildActivity(ExpertOrdersActivity.class, nextStarted(dashboard.get())).setup().get();
        // The first tab must hold seven rows before any test reads it, which also means it has
        // loaded.
        waitRows(orders, 7);
        return orders;
    }

    private static RecyclerView page(ExpertOrdersActivity orders) {
        ViewPager pager = (ViewPager) orders.findViewById(R.id.viewpager);
        // Only the current tab's page is used, so changing the pager's item changes what page,
        // waitRows and billCodes see.
        return (RecyclerView) ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(pager.getCurrentItem()).getView().findViewById(R.id.recycler);
    }

    private static void waitRows(final ExpertOrdersActivity orders, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The count is compared exactly, so the wait also outlasts a list that still shows
                // rows of another tab.
                return page(orders).getAdapter().getItemCount() == count;
            }
        });
    }

    /** The bill codes of the shown page's rows, each row scrolled into view. */
    private static List<String> billCodes(ExpertOrdersActivity orders) throws Exception {
        RecyclerView list = page(orders);
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) codes.add(((TextView) row(list, i).findViewById(R.id.tvBillCode)).getText().toString());
        return codes;
    }

    /**
     * settle lets the scroll lay the row out; findViewByPosition returns null for a position that
     * is not laid out.
     */
    private static View row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        settle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Taps the row of the order and returns the screen it opens. */
    private static Intent tapOrder(ExpertOrdersActivity orders, String billCode) throws Exception {
        // Rows are visited in order, each scrolled into view; only the matching row's show area is
        // clicked, and nextStarted returns the intent that click started.
        RecyclerView list = page(orders);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (((TextView) row.findViewById(R.id.tvBillCode)).getText().toString().equals(billCode)) {
                row.findViewById(R.id.order_list_item_show).performClick();
                return nextStarted(orders);
            }
        }
        throw new AssertionError("no row " + billCode);
    }

    /**
     * Reads the order as the server now holds it, to check what the screens saved.
     */
    static OrderView order(int orderId) {
        return http().getServiceOrder(orderId).getResult();
    }

    @Test
    public void browseMyServiceOrders() throws Exception {
        ExpertOrdersActivity orders = open();
        List<String> all = billCodes(orders);
        assertTrue(all.containsAll(Arrays.asList("20261212100011", "20261208100013", "20261109100002",
                "20261107100004", "20261105100006", "20261103100008", "20261102100009")));
        // This order belongs to a customer-side account, not to this expert, so it must be absent.
        assertFalse(all.contains("20261110100001")); // hanmeimei's

        // rows open the screen of their state
        assertEquals(ExpertTimeActivity.class.getName(), tapOrder(orders, "20261109100002").getComponent().getClassName());
        assertEquals(ServiceReportActivity.class.getName(), tapOrder(orders, "20261107100004").getComponent().getClassName());
        assertEquals(CompletedExpertOrderDetailActivity.class.getName(), tapOrder(orders, "20261103100008").getComponent().getClassName());

        ViewPager pager = (ViewPager) orders.findViewById(R.id.viewpager);
        pager.setCurrentItem(1); // 待付款
        waitRows(orders, 1);
        assertEquals(Arrays.asList("20261212100011"), billCodes(orders));
        // With zero rows expected there is nothing to count, so settle alone lets the page load.
        pager.setCurrentItem(2); // 进行中: none
        settle();
        View empty = ((View) page(orders).getParent().getParent()).findViewById(R.id.jump_layout);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("没有进行中的服务订单", ((TextView) empty.findViewById(R.id.tv_text)).getText().toString());
        // an order started since shows at the next refresh, without the empty page
        http().beginServiceOrder("20261109100002");
        EventBus.getDefault().post(new RefreshOrderEvent());
        waitRows(orders, 1);
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** A row that showed an order failing review, bound to one in review, drops the failure label. */
    @Test
    public void reviewOfReusedRow() throws Exception {
        // The items of the shared state's order list are changed before open(), so the server
        // returns the changed orders; indexes 7 and 5 are orders 8 and 6.
        List<OrderView> all = (List<OrderView>) stateField("orders");
        // checkPass is set through reflection after setAccessible.
        Field pass = OrderView.class.getDeclaredField("checkPass"); // the platform's review: 8 failed, 6 in review
        pass.setAccessible(true);
        pass.setBoolean(all.get(7), false);
        all.get(5).setOrderState(OrderState.CHECKING);
        RecyclerView list = page(open());
        ExpertOrderAdapter adapter = (ExpertOrderAdapter) list.getAdapter();
        // If order 8 or 6 were not listed, its index would stay 0 and the checks would use the
        // first row.
        int failed = 0, checking = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.get(i).getOrderId() == 8) failed = i;
            if (adapter.get(i).getOrderId() == 6) checking = i;
        }
        View row = row(list, failed);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvCheck).getVisibility());
        // Rebinding the failed row's holder to the order in review mimics reuse on scroll; this
        // bind must hide the label.
        adapter.bindViewHolder((ExpertOrderAdapter.ViewHolder) list.getChildViewHolder(row), checking);
        assertEquals(View.GONE, row.findViewById(R.id.tvCheck).getVisibility());
    }

    @Test
    public void writeServiceReportLater() throws Exception {
        final ExpertOrdersActivity orders = open();
        final ServiceReportActivity report = Robolectric.buildActivity(ServiceReportActivity.class, tapOrder(orders, "20261107100004")).setup().get();
        assertTrue(texts(report).contains("20261107100004"));

        clickText(report, "提交服务报告");
        EditText desc = (EditText) report.findViewById(R.id.etDesc);
        // Submitting with no description sets the field error and sends nothing, so the server
        // still has no report.
        assertEquals(report.getString(R.string.tip_normal_string_input), desc.getError().toString());
        assertEquals(null, order(4).getReport());

        desc.setText("上门调整了 JVM 参数与连接池");
        putPictures("r1.jpg");
        // A picture is put in place and then picked through the media helpers, so the report
        // carries one file.
        pickPhotos(report, "r1.jpg");
        clickText(report, "提交服务报告");
        // waitFinish waits for the screen to finish after the successful submit, so the success
        // toast is the latest one.
        waitFinish(report);
        assertEquals("提交服务报告成功", ShadowToast.getTextOfLatestToast());
        OrderView done = order(4);
        // The report moves the order to TO_BE_CONFIRM and stores the text and the file name.
        assertEquals(OrderState.TO_BE_CONFIRM, done.getOrderState());
        assertEquals("上门调整了 JVM 参数与连接池", done.getReport());
        assertEquals("r1.jpg", done.getFileInfos().get(0).getFileName());
        // the list reloads: the order now shows its new state and opens its detail
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each poll taps the row again, until the reloaded list shows the new state and
                // the row opens the detail screen.
                return texts(orders).contains("等待用户确认") && tapOrder(orders, "20261107100004").getComponent().getClassName()
                        .equals(CompletedExpertOrderDetailActivity.class.getName());
            }
        });
    }

    @Test
    public void viewCompletedOrder() throws Exception {
        ExpertOrdersActivity orders = open();
        // The detail screen is built from the intent the completed row started.
        Activity detail = Robolectric.buildActivity(CompletedExpertOrderDetailActivity.class, tapOrder(orders, "20261103100008")).setup().get();
        // the order, its customer, the report and lilei's evaluation
        assertTrue(texts(detail).containsAll(Arrays.asList("20261103100008", "订单已完成", "李雷",
                "为慢查询加了联合索引，查询由 8 秒降到 0.1 秒。", "数据库优化效果明显，很专业")));
    }
}
