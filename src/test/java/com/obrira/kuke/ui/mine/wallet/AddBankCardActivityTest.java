/*
 * Tests binding a bank card through the wallet. A seven-digit number is refused on the spot. An
 * eighteen-digit number is looked up to show the card type and bank, and the SMS code read from
 * the test server completes the binding. The new card is then checked in a freshly opened wallet,
 * so the list comes from the server rather than from the screen that added it.
 */
package com.obrira.kuke.ui.mine.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Test;

import java.util.concurrent.Callable;

public class AddBankCardActivityTest extends WalletTestBase {

    private static RecyclerView cards(WalletActivity wallet) {
        ViewPager pager = (ViewPager) wallet.findViewById(R.id.viewpager);
        // The bank-card list lives in page 0 of the pager; that fragment must already have a view,
        // or getView() returns null.
        return (RecyclerView) ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(0).getView().findViewById(R.id.recycler);
    }

    /** W6: a number of the wrong length is refused; the lookup names the bank, the SMS code confirms the binding. */
    @Test
    public void bindBankCard() throws Exception {
        WalletActivity wallet = wallet("lilei", "123456");
        settle();
        final AddBankCardActivity add = open(wallet, wallet.findViewById(R.id.tvAddBankCard), AddBankCardActivity.class);
        ((EditText) add.findViewById(R.id.etName)).setText("李雷");
        EditText cardCode = (EditText) add.findViewById(R.id.etCardCode);
        cardCode.setText("6225888");
        add.findViewById(R.id.btnNext).performClick();
        assertEquals("请输入正确位数的银行卡号", cardCode.getError().toString());

        cardCode.setText("622588876543210987");
        add.findViewById(R.id.btnNext).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // tvCardType is looked up again on each check and null-checked, since the lookup
                // result may appear only after the click.
                TextView type = (TextView) add.findViewById(R.id.tvCardType);
                return type != null && "借记卡 招商银行".equals(type.getText().toString());
            }
        });
        ((EditText) add.findViewById(R.id.etMobile)).setText("13800000001");
        add.findViewById(R.id.btnGetCode).performClick();
        waitForToast("验证码已发送");
        ((EditText) add.findViewById(R.id.etSecurityCode)).setText(server().smsCode("13800000001"));
        add.findViewById(R.id.btnSubmit).performClick();
        waitForToast("添加银行卡成功！");
        assertTrue(add.isFinishing());

        // back in a new wallet the server lists the new card too
        assertEquals("借记卡 招商银行", text(row(cards(wallet("lilei", "123456")), 3, 2), R.id.textBankName));
    }
}
