/*
 * Robolectric test of appealing order 5, bill code 20261106100005, from the all-orders tab.
 * Submitting without a reason is refused; picking the second reason files the appeal. The server
 * is then checked for the order state and for a single appeal whose remark is the chosen reason's
 * text. The row is expected to update its state text and second button. Opened from the row, the
 * order should show the completed-order detail with the appeal menu item visible.
 */
package com.obrira.kuke.ui.mine.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Appeal;
import com.obrira.kuke.entity.meta.AppealState;
import com.obrira.kuke.entity.meta.OrderState;

import org.junit.Test;

import java.util.List;

public class AppealOrderActivityTest extends OrderTestBase {

    /** O12: appeal an order waiting for confirmation with a chosen reason; without one it asks for it. */
    @Test
    public void appealAnOrder() throws Exception {
        OrdersActivity orders = myOrders("lilei", "123456");
        RecyclerView all = tab(orders, 0);
        AppealOrderActivity appeal = open(orders, row(all, "20261106100005").findViewById(R.id.button3), AppealOrderActivity.class);
        clickText(appeal, "提交申诉");
        waitForToast("请先选择取消原因");

        // rb2's reason text is what the server stores as the appeal's remark, checked below.
        appeal.findViewById(R.id.rb2).performClick();
        clickText(appeal, "提交申诉");
        waitForToast("提交申述信息成功");
        assertTrue(appeal.isFinishing());
        // The order state is read from the server, not the screen.
        assertEquals(OrderState.APPEALING, onServer(5).getOrderState());
        List<Appeal> appeals = http().getAppealsByOrderId(5).getResult();
        assertEquals(1, appeals.size());
        assertEquals(AppealState.APPEALLING, appeals.get(0).getAppealState());
        assertEquals("对服务质量不满意", appeals.get(0).getRemark());
        // The row's state text changes asynchronously after the appeal, so it is waited for before
        // the button text is read.
        waitForRowState(all, "20261106100005", "订单申述中");
        assertEquals("查看申诉", text(row(all, "20261106100005"), R.id.button2));
        // the appealed order opens from its row, as an ended one
        CompletedOrderDetailActivity detail = open(orders, row(all, "20261106100005").findViewById(R.id.order_list_item_show),
                CompletedOrderDetailActivity.class);
        // Settling lets the detail finish loading before the toolbar menu's visibility is read.
        settle();
        assertTrue(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_appeal).isVisible());
    }
}
