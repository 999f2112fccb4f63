/*
 * Robolectric test of pursuing an appeal on order 10. A statement, a call for customer service and
 * ending the appeal each add one entry to the appeal history, which grows from 3 entries to 5. The
 * history helper presses a button, builds the AppealListActivity it starts, and waits until its
 * list has data, so every count is read from a loaded screen. Reopening the order afterwards
 * checks that the statement and end buttons are hidden and that the history can still be reached
 * through its text.
 */
package com.obrira.kuke.ui.mine.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Appeal;
import com.obrira.kuke.entity.meta.OrderState;

import org.junit.Test;

import java.util.concurrent.Callable;

public class AppealOrderDetailActivityTest extends OrderTestBase {

    /** Clicks the button and returns the appeal history it opens, once loaded. */
    private static ListView history(AppealOrderDetailActivity detail, View button) throws Exception {
        // Each button passed in both performs its action and starts the history screen, so one
        // helper serves the statement, customer service, end and history buttons.
        button.performClick();
        Intent next = nextStarted(detail);
        final ListView list = (ListView) start(AppealListActivity.class, next).findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any non-empty adapter ends the wait; the caller then checks the exact count.
                return list.getAdapter().getCount() > 0;
            }
        });
        return list;
    }

    /** O13: state my case, call in customer service, end the appeal, read its history; an empty statement is refused. */
    @Test
    public void pursueAnAppeal() throws Exception {
        OrdersActivity orders = myOrders("lilei", "123456");
        final AppealOrderDetailActivity detail = open(orders, row(tab(orders, 0), "20261101100010").findViewById(R.id.button2),
                AppealOrderDetailActivity.class);
        // The reason text appearing marks the appeal as loaded, before any button is used.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "卡顿问题没有解决".equals(text(detail.getWindow().getDecorView(), R.id.tvReason));
            }
        });
        // An empty statement is refused with a toast, and no history screen is started.
        detail.findViewById(R.id.btn_say).performClick();
        waitForToast("不能提交空的发言");

        ((EditText) detail.findViewById(R.id.editTextSay)).setText("希望退还一半费用");
        ListView list = history(detail, detail.findViewById(R.id.btn_say));
        // The new statement is the third entry, index 2, after the two already on record.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("希望退还一半费用", ((Appeal) list.getAdapter().getItem(2)).getRemark());
        // Calling in customer service adds a fourth entry.
        assertEquals(4, history(detail, detail.findViewById(R.id.btn_kefu)).getAdapter().getCount());
        list = history(detail, detail.findViewById(R.id.btn_end));
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("客户结束申诉", ((Appeal) list.getAdapter().getItem(4)).getRemark());
        // Ending the appeal adds a fifth entry with the customer's ending remark, and moves order
        // 10 to APPEAL_FINISH on the server.
        assertEquals(OrderState.APPEAL_FINISH, onServer(10).getOrderState());

        // opened again: the appeal is over, nothing more to do
        AppealOrderDetailActivity again = start(AppealOrderDetailActivity.class, AppealOrderDetailActivity.generateIntent(detail, onServer(10)));
        final View v = again.getWindow().getDecorView();
        // The reopened screen is built from the server's finished order. The statement button
        // hiding marks it as loaded, after which the end button must be hidden too.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shown(v, R.id.btn_say);
            }
        });
        assertFalse(shown(v, R.id.btn_end));
        // The history is still five entries, reached through the button found by its text.
        assertEquals(5, history(again, withText(again, "申诉记录")).getAdapter().getCount());
    }
}
