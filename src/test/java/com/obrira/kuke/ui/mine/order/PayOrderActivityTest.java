/*
 * Tests the order payment screen against the test server. It covers paying from the balance with
 * the pay password, the company wallet, Alipay and WeChat Pay answers, a recreated screen, and a
 * company payment made before the company balance has loaded. payScreen builds the screen from the
 * order as the server returns it. pay selects a pay way and presses the pay button, and password
 * fills in and confirms the dialog that the button opens. Each payment is checked by its toast, by
 * the order detail screen being started, and by the server's order state and balances. dashboard,
 * balance, dialog and ok come from the inherited test bases.
 */
package com.obrira.kuke.ui.mine.order;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.meta.OrderState;
import com.obrira.kuke.ui.mine.wallet.WalletTestBase;
import com.obrira.kuke.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.sourceforge.simcpux.WXPayUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PayOrderActivityTest extends WalletTestBase {

    /** The payment screen of the order, as 立即支付 opens it. */
    private static PayOrderActivity payScreen(int orderId) {
        // The intent carries the order as fetched now, so the screen shows its current state and
        // price.
        return Robolectric.buildActivity(PayOrderActivity.class, PayOrderActivity.generateIntent(
                RuntimeEnvironment.getApplication(), http().getServiceOrder(orderId).getResult())).setup().get();
    }

    private static void pay(PayOrderActivity screen, int wayId) {
        // The pay way must be selected before btnPay, since the button pays with whichever way is
        // checked.
        screen.findViewById(wayId).performClick();
        screen.findViewById(R.id.btnPay).performClick();
    }

    /** Types the pay password into the dialog the pay button opened. */
    private static void password(PayOrderActivity screen, String pwd) throws Exception {
        // The password dialog belongs to the fragment in fragmentContainer, so it is found in that
        // fragment's child manager under its tag.
        Fragment f = screen.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        AlertDialog dialog = dialog(f.getChildFragmentManager(), "InputPayPwdDialogFragment");
        ((EditText) dialog.findViewById(R.id.etPwd)).setText(pwd);
        ok(dialog);
    }

    /** W2: the balance pays after the right pay password; too low a balance is refused; the company wallet pays for its user. */
    @Test
    public void payWithBalanceOrCompanyWallet() throws Exception {
        dashboard("lilei", "123456");
        PayOrderActivity screen = payScreen(1);
        assertEquals("余额：500.0", ((TextView) screen.findViewById(R.id.rbBalance)).getText().toString());
        // This user is offered no company wallet option.
        assertEquals(View.GONE, screen.findViewById(R.id.rbCompanyBalance).getVisibility());
        pay(screen, R.id.rbBalance);
        // A wrong password only toasts a failure; the next attempt from the same screen goes
        // through, so a failed try leaves the screen usable.
        password(screen, "111111");
        waitForToast("支付密码输入错误，支付失败");
        pay(screen, R.id.rbBalance);
        password(screen, "666666");
        waitForToast("支付成功");
        assertEquals(OrderDetailActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // The screen showed 500.0 before and the balance is 100 after, so paying order 1 took 400
        // from it.
        assertEquals(100f, balance(1), 0.001);

        dashboard("zhaoli", "444444");
        final PayOrderActivity company = payScreen(11);
        // The company balance arrives after setup, so the test polls until the label shows it
        // before paying.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "企业钱包：5000.0".equals(((TextView) company.findViewById(R.id.rbCompanyBalance)).getText().toString());
            }
        });
        pay(company, R.id.rbBalance);
        waitForToast("当前余额不足，请先充值");
        pay(company, R.id.rbCompanyBalance);
        password(company, "135790");
        waitForToast("支付成功");
        // Order 11 moves from unpaid to TO_BE_HANDLE once the company wallet has paid.
        assertEquals(OrderState.TO_BE_HANDLE, http().getServiceOrder(11).getResult().getOrderState());
        assertEquals(80f, balance(4), 0.001);
        final Float[] companyBalance = new Float[1];
        // The account answers through a Retrofit callback, so the result is kept in a one-slot
        // array and polled for; a failure leaves it null and the wait is never met.
        http().getCompanyAccount(1, new Callback<Float>() {
            @Override
            public void success(Float balance, Response response) {
                companyBalance[0] = balance;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return companyBalance[0] != null;
            }
        });
        // The wallet showed 5000.0 before and holds 4640 after, so 360 was charged to it for order
        // 11.
        assertEquals(4640f, companyBalance[0], 0.001);
    }

    /** The pay screen recreated (e.g. rotated) still pays; the company wallet pays before its balance has come. */
    @Test
    public void payAfterRecreationOrBeforeTheBalance() throws Exception {
        dashboard("lilei", "123456");
        // recreate destroys the screen and builds it again from its saved state, as a rotation
        // does; paying must still work afterwards.
        PayOrderActivity screen = Robolectric.buildActivity(PayOrderActivity.class, PayOrderActivity.generateIntent(
                RuntimeEnvironment.getApplication(), http().getServiceOrder(1).getResult())).setup().recreate().get();
        pay(screen, R.id.rbBalance);
        password(screen, "666666");
        assertEquals(OrderDetailActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        dashboard("zhaoli", "444444");
        PayOrderActivity company = Robolectric.buildActivity(PayOrderActivity.class, PayOrderActivity.generateIntent(
                RuntimeEnvironment.getApplication(), http().getServiceOrder(11).getResult())).create().start().get();
        pay(company, R.id.rbCompanyBalance);
        password(company, "135790");
        assertEquals(OrderDetailActivity.class.getName(), nextStarted(company).getComponent().getClassName());
    }

    /** WeChat Pay; WeChat's answer starts WXPayEntryActivity, as the system would. */
    private static void wxpay(PayOrderActivity screen) throws Exception {
        pay(screen, R.id.rbWXpay);
        Intent answer = nextStarted(screen);
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Running the answer through WXPayEntryActivity's full setup lets its result handling post
        // the toast this test waits for.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
    }

    /** W3: Alipay and WeChat Pay answer unpaid: the app says so and the order stays unpaid; paid by WeChat, it is paid. */
    @Test
    public void payWithAlipayOrWechat() throws Exception {
        dashboard("lilei", "123456");
        PayOrderActivity screen = payScreen(1);
        pay(screen, R.id.rbAlipay);
        // The Alipay answer here is a cancel.
        waitForToast("支付已取消");
        wxpay(screen);
        waitForToast("您使用的设备上还未安装微信！");
        // With the WeChat client marked installed, the next attempt gets past the install check
        // and reaches a payment answer.
        WXAPIFactory.installed = true; // test code only
        wxpay(screen);
        waitForToast("支付结果：支付失败");
        // After a failed answer the order is still unpaid on the server.
        assertEquals(OrderState.TO_BE_PAID, http().getServiceOrder(1).getResult().getOrderState());

        WXPayUtils.paid = true; // test code only: the billing stand-in answers paid
        wxpay(screen);
        waitForToast("支付成功");
        assertEquals(OrderDetailActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals(OrderState.TO_BE_HANDLE, http().getServiceOrder(1).getResult().getOrderState());
        // The balance is still the 500 the screen shows for this user, so a WeChat payment does
        // not draw on it.
        assertEquals(500f, balance(1), 0.001);
    }
}
