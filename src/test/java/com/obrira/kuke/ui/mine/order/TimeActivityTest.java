/*
 * Follows the customer's service timer screen for one order under way. It opens the screen from
 * the order's row, resumes the paused timer, asks for a pause that waits on the expert, and
 * cancels the timing. Each step is checked by its toast, the labels, and the order's service time
 * type and state on the server. The order is then restarted on the server and a new timer screen
 * is started directly. The broadcasts the expert's app would send end the timing and finish the
 * service, and the completion screen must start.
 */
package com.obrira.kuke.ui.mine.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.OrderState;
import com.obrira.kuke.entity.meta.ServiceTimeType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TimeActivityTest extends OrderTestBase {

    /** O5: resume the paused timer, ask the expert to pause, take the start back within the first minute; the expert's finish opens the confirmation. */
    @Test
    public void followTheRunningTimer() throws Exception {
        OrdersActivity orders = myOrders("lilei", "123456");
        RecyclerView all = tab(orders, 0);
        TimeActivity time = open(orders, row(all, "20261108100003").findViewById(R.id.order_list_item_show), TimeActivity.class);
        View v = time.getWindow().getDecorView();
        // The server holds this order's timer paused, so the screen says so as it opens.
        waitForToast("服务计时暂停");

        v.findViewById(R.id.btnTimer).performClick();
        waitForToast("服务计时中");
        assertEquals(ServiceTimeType.START_SERVICE_TIME, onServer(3).getServiceTimeType());
        assertEquals("点击申请暂停计时", text(v, R.id.tvTimerDes));
        assertTrue(shown(v, R.id.btnCancel));
        // The label carries more text after the bracket, so only its start is compared.
        assertTrue(text(v, R.id.btnCancelTimer).startsWith("取消计时（"));

        // a pause waits for the expert: the timer runs on
        v.findViewById(R.id.btnTimer).performClick();
        waitForToast("正在提交暂停计时申请，请等待专家响应");
        settle();
        // settle lets the pause request run through; the type stays START_SERVICE_TIME because a
        // pause needs the expert's answer.
        assertEquals(ServiceTimeType.START_SERVICE_TIME, onServer(3).getServiceTimeType());

        v.findViewById(R.id.btnCancelTimer).performClick();
        waitForToast("服务计时取消");
        assertTrue(time.isFinishing());
        assertEquals(OrderState.TO_BE_HANDLE, onServer(3).getOrderState());
        // The cancelled order returns to TO_BE_HANDLE, and the list row shows its new state once
        // the list has refreshed.
        waitForRowState(all, "20261108100003", "等待双方开始计时");
        // The finished screen is destroyed here so that the broadcasts below reach only the new
        // one.
        close(time);

        // started again; the expert ends the timing and finishes the service (their app's broadcasts)
        OrderView running = http().beginServiceOrder("20261108100003").getResult();
        time = start(TimeActivity.class, TimeActivity.generateIntent(orders, running));
        waitForToast("服务计时中");
        // The extra carries order id 3 under the key exactly as written.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.obrira.kuke.service.end").putExtra("orederId", 3));
        waitForToast("专家结束计时");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.obrira.kuke.service.finish").putExtra("orederId", 3));
        Intent next = nextStarted(time);
        assertEquals(OrderCompleteActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(time.isFinishing());
    }
}
