package com.obrira.kuke.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** D6: the drawer shows who I am. */
public class NavigationDrawerTest extends KukeTestBase {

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
        PreferenceUtil.getInstance().setAutoLogin(false);
        ActivityController<DashboardActivity> c = DashboardMapTest.open("hanmeimei", "654321");
        a = c.get();
        assertEquals("韩梅梅", text(a, R.id.tvUserName));
        assertEquals(View.VISIBLE, visibility(a, R.id.tvLable));
        assertEquals(View.VISIBLE, visibility(a, R.id.mine_expert_lay_item));
        assertEquals(View.GONE, visibility(a, R.id.mine_menu_item_company_wallet));
        // her signature was removed on another device; the open drawer reloads her on coming back
        DashboardMapTest.state().customer(2).setSignature(null);
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 20; i++) { // the frames of the slide (nothing draws here)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(a.findViewById(R.id.navigation_drawer)));
        c.pause().resume();
        DashboardMapTest.pass();
        assertEquals(a.getString(R.string.empty_signature), text(a, R.id.tvUserSingnature));
        assertEquals(null, PreferenceUtil.getInstance().getCustomer().getSignature());
    }
}
