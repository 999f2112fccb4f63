/*
 * Robolectric tests of confirming a finished service in OrderCompleteActivity. Order 4 has no
 * report yet and is refused. Order 5 is confirmed through a dialog and moves to FINISH. Order 6,
 * which used more hours than were bought, is paid from the balance before it finishes. Confirming
 * order 6 puts a PayOrderFragment in the screen's fragment container, whose pay button opens an
 * InputPayPwdDialogFragment; payWith drives that chain. The last test changes order 6's hours in
 * the server state by reflection, goes back from payment and forward again, and checks that the
 * amounts follow the new hours and that the confirmation fragment leaves EventBus once the screen
 * closes.
 */
package com.obrira.kuke.ui.mine.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.OrderState;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import de.greenrobot.event.EventBus;

public class OrderCompleteActivityTest extends OrderTestBase {

    /** O8: confirm a reported service, then evaluate; without a report yet the expert has to write it first. */
    @Test
    public void confirmTheServiceIsComplete() throws Exception {
        OrdersActivity orders = myOrders("lilei", "123456");
        RecyclerView all = tab(orders, 0);
        // Order 4, opened from its row, has no report, so confirming only shows a toast.
        OrderCompleteActivity complete = open(orders, row(all, "20261107100004").findViewById(R.id.order_list_item_show), OrderCompleteActivity.class);
        complete.findViewById(R.id.btnConfirm).performClick();
        waitForToast(string(R.string.tip_expert_no_report));

        complete = open(orders, row(all, "20261106100005").findViewById(R.id.button2), OrderCompleteActivity.class);
        View v = complete.getWindow().getDecorView();
        assertEquals("已定位启动闪退原因：主线程读写数据库，改为异步后不再闪退。", text(v, R.id.tvReport));
        complete.findViewById(R.id.btnConfirm).performClick();
        // Confirming opens ConfirmDialogFragment, and the evaluation screen starts only after it
        // is accepted.
        confirm(complete, "ConfirmDialogFragment");
        Intent next = nextStarted(complete);
        assertEquals(EvaluationActivity.class.getName(), next.getComponent().getClassName());
        waitForToast("确认完成成功");
        assertEquals(OrderState.FINISH, onServer(5).getOrderState());
        waitForRowState(all, "20261106100005", "订单已完成");
    }

    /**
     * Finds the payment fragment in the container, presses pay, then enters pwd in the password
     * dialog and accepts. btnConfirm must have been pressed first, or the container will not hold
     * a PayOrderFragment.
     */
    private static void payWith(OrderCompleteActivity complete, String pwd) throws Exception {
        PayOrderFragment pay = (PayOrderFragment) complete.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        pay.getView().findViewById(R.id.btnPay).performClick();
        // The password dialog fragment is added asynchronously, so settling is needed before it
        // can be found by tag.
        settle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) pay.getChildFragmentManager().findFragmentByTag("InputPayPwdDialogFragment")).getDialog();
        ((EditText) dialog.findViewById(R.id.etPwd)).setText(pwd);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** O9: one hour more used than bought: pay it from the balance (a wrong pay password fails first), then evaluate. */
    @Test
    public void payForExtraHoursUsed() throws Exception {
        OrdersActivity orders = myOrders("lilei", "123456");
        RecyclerView all = tab(orders, 0);
        OrderCompleteActivity complete = open(orders, row(all, "20261105100006").findViewById(R.id.button2), OrderCompleteActivity.class);
        // With one extra hour, the difference shown is 180.
        assertEquals("客户补差：￥180", text(complete.getWindow().getDecorView(), R.id.tvChangePrice));
        complete.findViewById(R.id.btnConfirm).performClick();
        settle();
        complete.findViewById(R.id.rbBalance).performClick();
        payWith(complete, "000000");
        waitForToast("支付密码输入错误，支付失败");
        // A wrong password leaves the order as TO_BE_CONFIRM, and the same fragment accepts a
        // second payWith.
        assertEquals(OrderState.TO_BE_CONFIRM, onServer(6).getOrderState());

        payWith(complete, "666666");
        Intent next = nextStarted(complete);
        assertEquals(OffsetSuccessActivity.class.getName(), next.getComponent().getClassName());
        waitForToast("支付成功");
        OrderView paid = onServer(6);
        assertEquals(OrderState.FINISH, paid.getOrderState());
        // After paying, the order money is 360 (two hours at 180) and customer 1's balance reads
        // 320.
        assertEquals(360, paid.getMoney());
        assertEquals(320f, http().findCustomerByCustomerId(1).getAccount(), 0.01f);
        OffsetSuccessActivity success = start(OffsetSuccessActivity.class, next);
        clickText(success, "评价");
        // The evaluation screen is reached from the success screen's button.
        assertEquals(EvaluationActivity.class.getName(), nextStarted(success).getComponent().getClassName());
    }

    /** O9: back from paying the extra hours, the confirmation and the payment still show them as they are; closed, the screen takes no more payment answers. */
    @Test
    public void goBackFromPayingExtraHours() throws Exception {
        // Sets the private actualHours field of the sixth order (index 5) in the server's list, so
        // the order needs 3 − 1 = 2 extra hours.
        Field actual = OrderView.class.getDeclaredField("actualHours"); // the expert served 3 hours, 1 bought
        actual.setAccessible(true);
        actual.setInt(((List<?>) stateField("orders")).get(5), 3);
        OrdersActivity orders = myOrders("lilei", "123456");
        OrderCompleteActivity complete = open(orders, row(tab(orders, 0), "20261105100006").findViewById(R.id.button2), OrderCompleteActivity.class);
        Fragment confirmation = complete.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        complete.findViewById(R.id.btnConfirm).performClick();
        settle();
        // Going back pops the payment fragment and shows the confirmation again. Its difference
        // must now be 2 × 180 = 360.
        complete.getSupportFragmentManager().popBackStack();
        settle();
        assertEquals("客户补差：￥360", text(complete.getWindow().getDecorView(), R.id.tvChangePrice));
        complete.findViewById(R.id.btnConfirm).performClick();
        settle();
        // Forward to payment again, the two extra hours show as x2.
        assertEquals("x2", text(complete.getWindow().getDecorView(), R.id.tvHours));
        close(complete);
        // The confirmation fragment, kept through the back-and-forth, must no longer be registered
        // with EventBus after the screen closes.
        assertFalse(EventBus.getDefault().isRegistered(confirmation));
    }
}
