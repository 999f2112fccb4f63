package com.obrira.kuke.ui.mine.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.obrira.kuke.R;

import org.junit.Test;

import java.util.concurrent.Callable;

public class WithdrawActivityTest extends WalletTestBase {

    /** W5: the amount must be at least 100; a valid withdrawal to the chosen card debits the balance. */
    @Test
    public void withdrawToBankCard() throws Exception {
        // without a pay password the wallet sends the customer to set one first
        press(wallet("zhouxin", "555555"), "提现");
        waitForToast("请先设置支付密码");

        WalletActivity wallet = wallet("lilei", "123456");
        settle(); // the bank card tab has loaded the cards
        press(wallet, "提现");
        WithdrawActivity withdraw = open(wallet, WithdrawActivity.class);
        final Spinner cards = (Spinner) withdraw.findViewById(R.id.spinnerBankCard);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards.getAdapter() != null && cards.getAdapter().getCount() == 2;
            }
        });
        EditText money = (EditText) withdraw.findViewById(R.id.etMoney);
        assertEquals("当前可提现500.0元", money.getHint().toString());
        money.setText("99");
        ((EditText) withdraw.findViewById(R.id.etPayPassword)).setText("666666");
        press(withdraw, "提现");
        assertEquals("提现最小金额为100", money.getError().toString());

        cards.setSelection(1);
        assertEquals("借记卡 中国建设银行 621700******9011", cards.getSelectedItem().toString());
        money.setText("150");
        press(withdraw, "提现");
        waitForToast("提交成功");
        assertTrue(withdraw.isFinishing());
        assertEquals(350f, balance(1), 0.001);
    }
}
