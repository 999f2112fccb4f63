/*
 * Checks the company wallet menu entry and screen. A non-company login hides the entry, while a
 * company login shows it and opens CompanyWalletActivity. That screen shows the company name,
 * loads the balance, and lists the company's trades with each one's title, amount and kind.
 * Tapping a trade opens CompletedOrderDetailActivity, both before and after the activity is
 * recreated. The dashboard, text and row helpers come from WalletTestBase.
 */
package com.obrira.kuke.ui.mine.company;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.obrira.kuke.ui.mine.order.CompletedOrderDetailActivity;
import com.obrira.kuke.ui.mine.wallet.WalletTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

public class CompanyWalletActivityTest extends WalletTestBase {

    /** W10: only company users have 企业钱包; it shows the company balance and the company's trades. */
    @Test
    public void viewCompanyWallet() throws Exception {
        assertEquals(View.GONE, dashboard("lilei", "123456").findViewById(R.id.mine_menu_item_company_wallet).getVisibility());

        DashboardActivity d = dashboard("zhaoli", "444444");
        View item = d.findViewById(R.id.mine_menu_item_company_wallet);
        assertEquals(View.VISIBLE, item.getVisibility());
        item.performClick();
        ActivityController<CompanyWalletActivity> screen = Robolectric.buildActivity(CompanyWalletActivity.class, nextStarted(d)).setup();
        final CompanyWalletActivity wallet = screen.get();
        assertEquals("北京星河科技有限公司", text(wallet.findViewById(android.R.id.content), R.id.tv_company_name));
        // The balance appears only after setup, so the test polls until the text matches.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "企业余额：5000.0元".equals(((TextView) wallet.findViewById(R.id.tvAccount)).getText().toString());
            }
        });

        RecyclerView list = (RecyclerView) wallet.findViewById(R.id.recycler);
        View first = row(list, 2, 0);
        assertEquals("王强 - 远程协助 - 数据库", text(first, R.id.text1));
        assertEquals("￥120.0", text(first, R.id.text2));
        assertEquals("订单付费", text(first, R.id.text4));
        assertEquals("韩梅梅 - 远程协助 - Android", text(row(list, 2, 1), R.id.text1));

        // A tap on the second trade row starts the completed-order detail screen.
        row(list, 2, 1).performClick();
        assertEquals(CompletedOrderDetailActivity.class.getName(), nextStarted(wallet).getComponent().getClassName());

        // turned: the trades list the screen restores opens orders too
        screen.recreate();
        // After recreate, the list is looked up in screen.get(), the new activity, because the old
        // instance has been destroyed along with its views.
        row((RecyclerView) screen.get().findViewById(R.id.recycler), 2, 1).performClick();
        assertEquals(CompletedOrderDetailActivity.class.getName(), nextStarted(screen.get()).getComponent().getClassName());
    }
}
