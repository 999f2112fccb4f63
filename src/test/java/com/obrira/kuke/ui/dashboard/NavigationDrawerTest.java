/*
 * Checks the drawer's profile header for a plain account and then for an expert account. The
 * dashboard is opened and closed through DashboardMapTest's helpers, and the After hook closes it
 * even when an assertion fails midway. In the last part the expert's signature is cleared in the
 * test server state, the drawer is opened and the dashboard is paused and resumed. The drawer must
 * then fall back to the empty_signature string, and the customer cached in PreferenceUtil must
 * hold a null signature.
 */
package com.obrira.kuke.ui.dashboard;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.ui.mine.AccountTestBase;
import com.obrira.kuke.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** D6: the drawer shows who I am. */
public class NavigationDrawerTest extends KukeTestBase {

    /**
     * Runs after each test, so a dashboard left open by a failing assertion does not leak into the
     * next test.
     */
    @After
    public void closeDashboard() {
        DashboardMapTest.close();
    }

    static String text(DashboardActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int visibility(DashboardActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void drawerShowsWhoIAm() throws Exception {
        DashboardActivity a = DashboardMapTest.open("lilei", "123456").get();
        assertEquals("李雷", text(a, R.id.tvUserName));
        assertEquals("13800000001", text(a, R.id.tvUserTelNum));
        assertEquals("找个高手帮忙", text(a, R.id.tvUserSingnature));
        assertEquals(View.INVISIBLE, visibility(a, R.id.tvLable));
        assertEquals(View.GONE, visibility(a, R.id.mine_expert_lay_item));
        assertEquals(View.GONE, visibility(a, R.id.mine_item_end_lay));
        // logged out (设置 → 退出), then an expert logs in
        DashboardMapTest.close();
        // Clearing auto-login before the second open is how the log-out is played; the next open
        // logs in as the expert account.
        PreferenceUtil.getInstance().setAutoLogin(false);
        ActivityController<DashboardActivity> c = DashboardMapTest.open("hanmeimei", "654321");
        a = c.get();
        assertEquals("韩梅梅", text(a, R.id.tvUserName));
        assertEquals(View.VISIBLE, visibility(a, R.id.tvLable));
        assertEquals(View.VISIBLE, visibility(a, R.id.mine_expert_lay_item));
        // The expert sees her expert item, but the company wallet entry stays hidden.
        assertEquals(View.GONE, visibility(a, R.id.mine_menu_item_company_wallet));
        // her signature was removed on another device; the open drawer reloads her on coming back
        state().customer(2).setSignature(null);
        AccountTestBase.openDrawer(a);
        // The drawer is opened before the pause and resume, and the asserts come only after
        // DashboardMapTest.pass().
        c.pause().resume();
        DashboardMapTest.pass();
        assertEquals(a.getString(R.string.empty_signature), text(a, R.id.tvUserSingnature));
        // The cached customer is checked as well as the label, so the reload must update the
        // stored profile and not only the view.
        assertEquals(null, PreferenceUtil.getInstance().getCustomer().getSignature());
    }
}
