/*
 * Tests the transaction bill that the wallet's bill menu item opens. It checks that trades appear
 * newest first, the text of the recharge, withdrawal, order and gift rows, and the month headers.
 * It also checks that clicking an order row starts OrderDetailActivity. header() gets header text
 * straight from the adapter, so nothing has to be drawn.
 */
package com.obrira.kuke.ui.mine.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.obrira.kuke.R;
import com.obrira.kuke.ui.mine.order.OrderDetailActivity;

import org.junit.Test;

public class TradesActivityTest extends WalletTestBase {

    /** The month header the sticky decoration draws above the row. */
    @SuppressWarnings("unchecked")
    static String header(RecyclerView list, int position) {
        // A fresh header holder is created and bound for the position rather than read from the
        // screen; its itemView is assumed to be a TextView.
        StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> adapter = (StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(list);
        adapter.onBindHeaderViewHolder(holder, position);
        return ((TextView) holder.itemView).getText().toString();
    }

    /** W9: the bill lists the trades newest first under month headers; an order trade opens its order. */
    @Test
    public void viewMyTransactionHistory() throws Exception {
        WalletActivity wallet = wallet("lilei", "123456");
        shadowOf(wallet).clickMenuItem(R.id.action_bill);
        TradesActivity trades = open(wallet, TradesActivity.class);
        RecyclerView list = (RecyclerView) trades.findViewById(R.id.recycler);

        // The list holds five trades: a ￥300.0 recharge at 0, a withdrawal at 1, an order at 2 and
        // a gift at 4.
        View recharge = row(list, 5, 0);
        assertEquals("充值", text(recharge, R.id.text1));
        assertEquals("￥300.0", text(recharge, R.id.text2));
        assertEquals("提现", text(row(list, 5, 1), R.id.text1));
        View order = row(list, 5, 2);
        assertEquals("王强 - 远程协助 - 数据库", text(order, R.id.text1));
        assertEquals("订单付费", text(order, R.id.text4));
        assertEquals("系统赠送", text(row(list, 5, 4), R.id.text1));

        // Only the last three characters are compared, for example "12月". Position 4's full header
        // is "2025年12月" and differs from position 0's, so the two are Decembers of different
        // years.
        assertEquals("12月", header(list, 0).substring(header(list, 0).length() - 3));
        // Positions 1 and 3 share a month, so the rows between them fall under one header.
        assertEquals(header(list, 1), header(list, 3));
        assertEquals("11月", header(list, 1).substring(header(list, 1).length() - 3));
        assertEquals("2025年12月", header(list, 4));
        assertNotEquals(header(list, 0), header(list, 4));

        row(list, 5, 2).performClick();
        // Clicking the order row starts the order's detail screen; only the started component is
        // checked.
        assertEquals(OrderDetailActivity.class.getName(), nextStarted(trades).getComponent().getClassName());
    }
}
