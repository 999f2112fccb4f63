/*
 * Drives the customer orders screen through the OrderTestBase helpers. It logs in, reads each
 * state tab and checks each row's state text, names, service and which action buttons show. It
 * then rebinds one row to another order and back, to check that the second bind resets what the
 * first one set. It logs in a customer with no orders to check the empty pages, and adds an order
 * over the HTTP service to check that a RefreshOrderEvent reloads the list. The counts depend on
 * the orders the test server holds.
 */
package com.obrira.kuke.ui.mine.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.OrderBill;
import com.obrira.kuke.entity.Skill;
import com.obrira.kuke.events.RefreshOrderEvent;
import com.obrira.kuke.ui.common.view.CustomOrderView;
import com.obrira.kuke.ui.mine.adapter.OrderAdapter;

import org.junit.Test;

import de.greenrobot.event.EventBus;

public class OrdersActivityTest extends OrderTestBase {

    /** O2: the drawer's 订单 lists my orders by state, each row with the buttons its state allows. */
    @Test
    public void browseMyOrdersByState() throws Exception {
        // myOrders first closes any dashboard and screens opened earlier, so a test may call it
        // again for a second user, as below.
        OrdersActivity orders = myOrders("lilei", "123456");

        RecyclerView all = tab(orders, 0);
        // The state tabs below hold 1, 1 and 2 rows, so 6 of these 10 orders appear only under 全部.
        assertEquals(10, all.getAdapter().getItemCount());
        // row scrolls the order into view and forces a 480x800 layout so its view exists; it
        // throws AssertionError if the bill code is not in the adapter.
        CustomOrderView unpaid = row(all, "20261110100001");
        assertEquals("等待用户支付", text(unpaid, R.id.tvOrderState));
        assertEquals("韩梅梅", text(unpaid, R.id.tvName));
        assertEquals("远程协助 - Android", text(unpaid, R.id.tvService));
        assertEquals("取消订单", text(unpaid, R.id.button2));
        assertEquals("立即支付", text(unpaid, R.id.button3));
        CustomOrderView toConfirm = row(all, "20261106100005");
        assertEquals("确认完成", text(toConfirm, R.id.button2));
        assertEquals("申述", text(toConfirm, R.id.button3));
        CustomOrderView evaluated = row(all, "20261103100008");
        assertEquals("王强", text(evaluated, R.id.tvName));
        assertFalse(shown(evaluated, R.id.button2));
        assertTrue(shown(evaluated, R.id.tvCouponMoney));
        // its row bound to the order under way and at once back to it: the late service time leaves its buttons
        OrderAdapter adapter = (OrderAdapter) all.getAdapter();
        // The holder now showing the evaluated order is rebound by hand, as RecyclerView does when
        // it reuses a row on scroll.
        OrderAdapter.ViewHolder holder = (OrderAdapter.ViewHolder) all.findContainingViewHolder(evaluated);
        adapter.bindViewHolder(holder, position(adapter, "20261108100003"));
        adapter.bindViewHolder(holder, position(adapter, "20261103100008"));
        // settle lets any work posted by the binds run before visibility is checked.
        settle();
        assertFalse(shown(evaluated, R.id.button2));
        assertEquals("查看申诉", text(row(all, "20261101100010"), R.id.button2));

        RecyclerView toPay = tab(orders, 1);
        assertEquals(1, toPay.getAdapter().getItemCount());
        assertEquals("20261110100001", text(row(toPay, "20261110100001"), R.id.tvBillCode));
        assertEquals(1, tab(orders, 2).getAdapter().getItemCount());
        RecyclerView finished = tab(orders, 3);
        assertEquals(2, finished.getAdapter().getItemCount());
        assertEquals("评价", text(row(finished, "20261104100007"), R.id.button2));

        // a customer without orders: each tab says so
        orders = myOrders("zhouxin", "555555");
        // The empty layout lives in the page two levels above the RecyclerView.
        View page = (View) tab(orders, 0).getParent().getParent();
        assertEquals(0, tab(orders, 0).getAdapter().getItemCount());
        assertTrue(shown(page, R.id.jump_layout));
        assertEquals(string(R.string.order_null_all), text(page, R.id.tv_text));
        assertTrue(shown(page, R.id.btn_coupons_go));
        page = (View) tab(orders, 1).getParent().getParent();
        assertEquals(string(R.string.order_null_tobepaid), text(page, R.id.tv_text));
        // The go button shows on the empty 全部 page but not on the 待付款 one.
        assertFalse(shown(page, R.id.btn_coupons_go));

        // an order bought since shows at the next refresh, without the empty page
        OrderBill bill = new OrderBill();
        bill.setCustomer(state().customer(5));
        Skill skill = new Skill();
        skill.setSkillId(1);
        bill.setSkill(skill);
        bill.setBuyHour(1);
        http().addOrderBill(bill);
        // The post asks the open lists to reload; tab() then waits until the swipe refresh has
        // stopped before counting.
        EventBus.getDefault().post(new RefreshOrderEvent());
        assertEquals(1, tab(orders, 1).getAdapter().getItemCount());
        // page still points at the 待付款 page, whose empty layout must now be hidden.
        assertFalse(shown(page, R.id.jump_layout));
    }

    /**
     * The loop has no end test and returns only at the first match, so callers must pass a bill
     * code the adapter holds.
     */
    private static int position(OrderAdapter adapter, String billCode) {
        for (int i = 0; ; i++) if (adapter.get(i).getBillCode().equals(billCode)) return i;
    }
}
