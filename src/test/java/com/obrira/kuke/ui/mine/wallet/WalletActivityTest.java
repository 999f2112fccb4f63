/*
 * Tests the wallet's balance, its two tabs, unbinding a bank card and the coupon list. Each test
 * opens the wallet through WalletTestBase and reads rows with row(), which waits for an expected
 * count. Server-side effects are checked either by opening a second wallet or by calling http()
 * directly. tab() switches the pager before fetching a page, so that the page's fragment view
 * exists when it is read.
 */
package com.obrira.kuke.ui.mine.wallet;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.Recharge;
import com.obrira.kuke.entity.meta.PayWay;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Test;

import java.util.concurrent.Callable;

public class WalletActivityTest extends WalletTestBase {

    private static Fragment tab(WalletActivity wallet, int index) throws Exception {
        ViewPager pager = (ViewPager) wallet.findViewById(R.id.viewpager);
        // Selecting the page and settling lets the adapter create the fragment and its view before
        // getPage returns it.
        pager.setCurrentItem(index);
        settle();
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(index);
    }

    /** W1: the drawer's 钱包 shows the balance as the server has it, with the bank card and coupon tabs. */
    @Test
    public void seeMyWalletBalance() throws Exception {
        DashboardActivity d = dashboard("lilei", "123456");
        // meanwhile the balance changes elsewhere (a recharge reported from another device)
        Recharge recharge = new Recharge();
        // The recharge reaches the server directly after the dashboard has opened, so the wallet
        // shows it only if it reads the balance from the server when opened.
        recharge.setPayWay(PayWay.ALIPAY);
        recharge.setMoney(120);
        recharge.setCustomer(new Customer(1));
        http().addRecharge(recharge);

        final WalletActivity wallet = open(d, d.findViewById(R.id.mine_menu_item_wallet), WalletActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 620.0 is customer 1's balance of 500 plus the 120 just added.
                return "余额：620.0元".equals(((TextView) wallet.findViewById(R.id.tvAccount)).getText().toString());
            }
        });
        View strip = wallet.findViewById(R.id.viewpagertab);
        // The strip's first child holds the tab views in order: 银行卡 at index 0 and 代金券 at index 1.
        assertEquals("银行卡", ((TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) strip).getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("代金券", ((TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) strip).getChildAt(0)).getChildAt(1)).getText().toString());
    }

    /** W7: a bank card row asks "是否解除 X 绑定？"; confirming unbinds it on the server. */
    @Test
    public void unbindBankCard() throws Exception {
        WalletActivity wallet = wallet("lilei", "123456");
        Fragment cards = tab(wallet, 0);
        RecyclerView list = (RecyclerView) cards.getView().findViewById(R.id.recycler);
        assertEquals("借记卡 中国工商银行", text(row(list, 2, 0), R.id.textBankName));
        assertEquals("622202******0403", text(row(list, 2, 0), R.id.textBankCode));
        // Row 1 is the 中国建设银行 card; its confirm dialog lives in the card fragment's child fragment
        // manager.
        row(list, 2, 1).performClick();
        AlertDialog confirm = dialog(cards.getChildFragmentManager(), "ConfirmDialogFragment");
        assertEquals("是否解除 借记卡 中国建设银行 绑定？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // ok() also idles the main looper so that the click reaches the dialog's listener.
        ok(confirm);
        waitForToast("解除绑定成功！");
        // The list shrinks from two rows to one, and the remaining row is the 中国工商银行 card.
        assertEquals("借记卡 中国工商银行", text(row(list, 1, 0), R.id.textBankName));

        // the server keeps one card: a new wallet screen lists only it
        WalletActivity again = wallet("lilei", "123456");
        assertEquals("借记卡 中国工商银行", text(row((RecyclerView) tab(again, 0).getView().findViewById(R.id.recycler), 1, 0), R.id.textBankName));
    }

    /** W8: the coupon tab lists each kind held with its count; a customer without coupons sees the empty page. */
    @Test
    public void viewMyCoupons() throws Exception {
        RecyclerView list = (RecyclerView) tab(wallet("lilei", "123456"), 1).getView().findViewById(R.id.recycler);
        View first = row(list, 2, 0);
        // Coupons of one kind share a row with a count: two ¥20 vouchers usable from 100元, and one
        // ¥50 cash coupon.
        assertEquals("20", text(first, R.id.txMoney));
        assertEquals("满100元可用", text(first, R.id.tvUpperMoney));
        assertEquals("代金券 数量：2", text(first, R.id.tvCount));
        View second = row(list, 2, 1);
        assertEquals("50", text(second, R.id.txMoney));
        assertEquals("现金券 数量：1", text(second, R.id.tvCount));

        // This second customer holds no coupons, so the page shows jump_layout and hides the list.
        final View page = tab(wallet("zhouxin", "555555"), 1).getView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.findViewById(R.id.jump_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, page.findViewById(R.id.recycler).getVisibility());
    }
}
