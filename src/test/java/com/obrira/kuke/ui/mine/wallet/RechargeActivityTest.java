package com.obrira.kuke.ui.mine.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.obrira.kuke.R;
import com.obrira.kuke.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.sourceforge.simcpux.WXPayUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RechargeActivityTest extends WalletTestBase {

    /** 充值 in the wallet opens the recharge screen. */
    private static ActivityController<RechargeActivity> rechargeScreen(WalletActivity wallet) throws Exception {
        press(wallet, "充值");
        return Robolectric.buildActivity(RechargeActivity.class, nextStarted(wallet)).setup();
    }

    /** Pays the amount with WeChat Pay; WeChat's answer starts WXPayEntryActivity, as the system would. */
    private static void wxpay(RechargeActivity recharge, String money) throws Exception {
        ((EditText) recharge.findViewById(R.id.etMoney)).setText(money);
        recharge.findViewById(R.id.rbwebchat).performClick();
        press(recharge, "充值");
        Intent answer = nextStarted(recharge);
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
    }

    /** W4: Alipay and WeChat Pay answer unpaid and nothing is credited; once billing says paid, addRecharge credits the balance, each recharge once. */
    @Test
    public void rechargeMyBalance() throws Exception {
        WalletActivity wallet = wallet("lilei", "123456");
        ActivityController<RechargeActivity> first = rechargeScreen(wallet);
        RechargeActivity recharge = first.get();
        EditText money = (EditText) recharge.findViewById(R.id.etMoney);

        recharge.findViewById(R.id.rbAlipay).performClick();
        press(recharge, "充值");
        assertEquals("请输入充值金额", money.getError().toString());

        money.setText("200");
        press(recharge, "充值");
        waitForToast("支付已取消");
        wxpay(recharge, "200");
        waitForToast("您使用的设备上还未安装微信！");
        WXAPIFactory.installed = true; // test code only
        wxpay(recharge, "200");
        waitForToast("支付结果：支付失败");
        assertEquals(500f, balance(1), 0.001);

        PayTask.paid = true; // test code only: the billing stand-ins answer paid
        WXPayUtils.paid = true;
        recharge.findViewById(R.id.rbAlipay).performClick();
        press(recharge, "充值");
        waitForToast("提交成功");
        assertTrue(recharge.isFinishing());
        assertEquals(700f, balance(1), 0.001);
        first.pause().stop().destroy();

        // a second recharge, by WeChat: only its own amount is credited
        ShadowToast.reset();
        wxpay(rechargeScreen(wallet).get(), "100");
        waitForToast("提交成功");
        settle();
        assertEquals(800f, balance(1), 0.001);
    }
}
