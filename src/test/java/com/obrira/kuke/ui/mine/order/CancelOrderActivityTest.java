/*
 * Robolectric tests of cancelling order 2 and of viewing cancelled order 9, both found by bill
 * code in the all-orders tab. The first checks that without a reason the order stays as it was on
 * the server. With a reason, the order is cancelled, the customer's balance is refunded and the
 * row updates. The second reads the fields of the cancelled-order detail screen.
 */
package com.obrira.kuke.ui.mine.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.meta.OrderState;

import org.junit.Test;

public class CancelOrderActivityTest extends OrderTestBase {

    /** O6: cancel a paid order with a reason: the money goes back, the list shows it cancelled. No reason: asked for one. */
    @Test
    public void cancelAnOrder() throws Exception {
        OrdersActivity orders = myOrders("lilei", "123456");
        RecyclerView all = tab(orders, 0);
        CancelOrderActivity cancel = open(orders, row(all, "20261109100002").findViewById(R.id.button2), CancelOrderActivity.class);
        clickText(cancel, "取消订单");
        waitForToast("请选择取消原因");
        // The refused attempt leaves order 2 as TO_BE_HANDLE on the server, not just without a
        // toast.
        assertEquals(OrderState.TO_BE_HANDLE, onServer(2).getOrderState());

        cancel.findViewById(R.id.rb2).performClick();
        clickText(cancel, "取消订单");
        waitForToast("取消订单成功");
        assertTrue(cancel.isFinishing());
        assertEquals(OrderState.CANCELED, onServer(2).getOrderState());
        // After the refund customer 1's account reads 620, compared within 0.01 because it is a
        // float.
        assertEquals(620f, http().findCustomerByCustomerId(1).getAccount(), 0.01f);
        // The row's state text changes asynchronously, so it is waited for.
        waitForRowState(all, "20261109100002", "订单已取消");
    }

    /** O7: a cancelled order shows its service, its customer and why it was cancelled. */
    @Test
    public void viewACancelledOrder() throws Exception {
        OrdersActivity orders = myOrders("lilei", "123456");
        View v = open(orders, row(tab(orders, 0), "20261102100009").findViewById(R.id.order_list_item_show),
                CancelOrderDetailActivity.class).getWindow().getDecorView();
        assertEquals("订单已取消", text(v, R.id.tvOrderState));
        assertEquals("李雷", text(v, R.id.tvCustomerName));
        assertEquals("远程协助 - 数据库", text(v, R.id.tvBuyService));
        assertEquals("计划有变，暂不需要", text(v, R.id.tvCancelReason));
        // Only the date prefix of the cancel time is compared, so the time of day is not checked.
        assertTrue(text(v, R.id.tvCancelTime).startsWith("2026-11-02"));
    }
}
