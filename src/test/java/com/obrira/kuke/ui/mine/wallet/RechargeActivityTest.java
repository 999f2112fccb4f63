package com.obrira.kuke.ui.mine.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.obrira.kuke.R;

import org.junit.Test;

public class RechargeActivityTest extends WalletTestBase {

    /** W4: Alipay and WeChat Pay answer unpaid and nothing is credited; once billing says paid, addRecharge credits the balance. */
    @Test
    public void rechargeMyBalance() throws Exception {
        WalletActivity wallet = wallet("lilei", "123456");
        press(wallet, "充值");
        RechargeActivity recharge = open(wallet, RechargeActivity.class);
        EditText money = (EditText) recharge.findViewById(R.id.etMoney);

        recharge.findViewById(R.id.rbAlipay).performClick();
        press(recharge, "充值");
        assertEquals("请输入充值金额", money.getError().toString());

        money.setText("200");
        press(recharge, "充值");
        waitForToast("支付已取消");
        recharge.findViewById(R.id.rbwebchat).performClick();
        press(recharge, "充值");
        waitForToast("支付结果：支付失败");
        assertEquals(500f, balance(1), 0.001);

        PayTask.paid = true; // test code only: the billing stand-in answers paid
        try {
            recharge.findViewById(R.id.rbAlipay).performClick();
            press(recharge, "充值");
            waitForToast("提交成功");
        } finally {
            PayTask.paid = false;
        }
        assertTrue(recharge.isFinishing());
        assertEquals(700f, balance(1), 0.001);
    }
}
