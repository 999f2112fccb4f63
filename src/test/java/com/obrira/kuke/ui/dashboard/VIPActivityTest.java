/*
 * Exercises the VIP list reached from the dashboard's VIP shortcut and the VIP detail screen it
 * opens. openVips is the shared entry for every test. It sets a position, logs in, taps the
 * shortcut, destroys the dashboard and builds VIPActivity from the captured intent, returning once
 * both the list and the tag cloud show text. Tests then filter by hot tags, toggle chips, praise
 * rows and follow a row into its detail page to try buy, chat, recreate and share. row and checked
 * read the list's structure and a chip's state, and visible builds wait conditions.
 */
package com.obrira.kuke.ui.dashboard;

import static com.obrira.kuke.ui.expert.ExpertScreens.http;
import static com.obrira.kuke.ui.expert.ExpertScreens.texts;
import static com.obrira.kuke.ui.expert.ExpertScreens.viewWithText;
import static com.obrira.kuke.ui.expert.ExpertScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.VipInfo;
import com.obrira.kuke.ui.expert.BuyServiceActivity;
import com.obrira.kuke.ui.mine.chat.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class VIPActivityTest extends KukeTestBase {

    /** The map's VIP shortcut opens the VIP list. */
    private ActivityController<VIPActivity> openVips(String user, String password) throws Exception {
        setPosition(39.9087, 116.3975);
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, loginAs(user, password)).setup();
        dashboard.get().findViewById(R.id.view_vip_cust).performClick();
        Intent intent = nextStarted(dashboard.get());
        // The dashboard is destroyed as soon as its intent is captured, so only the VIP screen
        // stays alive for the rest of the test.
        dashboard.pause().stop().destroy();
        ActivityController<VIPActivity> vips = Robolectric.buildActivity(VIPActivity.class, intent).setup();
        // Both waits are needed before a test reads either part: the list filling does not mean
        // the tag cloud has filled.
        waitText(vips.get(), "韩梅梅");
        // the hot tags come in their own answer
        waitText(vips.get().findViewById(R.id.vip_tag_cloud_view), "性能优化");
        return vips;
    }

    /** The row of the VIP list showing this name. */
    private static View row(VIPActivity activity, String name) {
        View view = viewWithText(activity.findViewById(R.id.vip_cust_list_lay), name);
        while (view.getParent() != activity.findViewById(R.id.vip_cust_list_lay)) view = (View) view.getParent();
        return view;
    }

    @Test
    public void browseAndFilterByHotTag() throws Exception {
        ActivityController<VIPActivity> controller = openVips("lilei", "123456");
        VIPActivity vips = controller.get();
        List<String> shown = texts(vips.findViewById(R.id.vip_cust_list_lay));
        // The list shows each row's description next to its name, so one contains check over texts
        // covers names and descriptions together.
        assertTrue(shown.toString(), shown.contains("王强") && shown.contains("十年安卓开发，专注应用性能") && shown.contains("后台与数据库专家"));
        // hot tags: "all" first, then the most used
        List<String> tags = texts(vips.findViewById(R.id.vip_tag_cloud_view));
        assertEquals("全 部", tags.get(0));
        assertEquals("性能优化", tags.get(1));
        assertTrue(tags.toString(), tags.contains("Android") && tags.contains("数据库"));

        viewWithText(vips.findViewById(R.id.vip_tag_cloud_view), "数据库").performClick();
        waitText(vips.findViewById(R.id.vip_cust_list_lay), "王强");
        assertFalse(texts(vips.findViewById(R.id.vip_cust_list_lay)).contains("韩梅梅"));

        viewWithText(vips.findViewById(R.id.vip_tag_cloud_view), "全 部").performClick();
        waitText(vips.findViewById(R.id.vip_cust_list_lay), "韩梅梅");
        // The child count of the list layout counts rows directly, the same structure row() relies
        // on, so exactly two rows are listed under 全 部.
        assertEquals(2, ((LinearLayout) vips.findViewById(R.id.vip_cust_list_lay)).getChildCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void tagInRowAfterTopTag() throws Exception {
        ActivityController<VIPActivity> controller = openVips("lilei", "123456");
        VIPActivity vips = controller.get();
        ViewGroup top = (ViewGroup) vips.findViewById(R.id.vip_tag_cloud_view);
        // the top strip's fourth chip: only 韩梅梅 has it, and her row has three chips
        assertEquals("移动开发", ((TextView) top.getChildAt(3)).getText().toString());
        top.getChildAt(3).performClick();
        // Checked right after the click with no wait, so the chip is marked at once, before the
        // filtered list returns.
        assertTrue(checked(top.getChildAt(3)));
        waitText(vips.findViewById(R.id.vip_cust_list_lay), "韩梅梅");
        ViewGroup tags = (ViewGroup) row(vips, "韩梅梅").findViewById(R.id.tag_cloud_view);
        tags.getChildAt(0).performClick();
        tags.getChildAt(2).performClick();
        assertFalse(checked(tags.getChildAt(0)));
        // Tapping chip 0 and then chip 2 in one row leaves only chip 2 marked, so the chips of a
        // row act as a single choice.
        assertTrue(checked(tags.getChildAt(2)));
        // the top strip's chips are rebuilt unmarked
        assertFalse(checked(top.getChildAt(3)));
        settle();
        controller.pause().stop().destroy();
    }

    private static boolean checked(View chip) {
        // A chip counts as checked when the default colour of its GradientDrawable background
        // equals this constant. A chip with any other background type throws a ClassCastException
        // here.
        return ((GradientDrawable) chip.getBackground()).getColor().getDefaultColor() == 0xFFBBDEFB;
    }

    @Test
    public void praiseVipExpert() throws Exception {
        ActivityController<VIPActivity> controller = openVips("lilei", "123456");
        VIPActivity vips = controller.get();
        View hanmeimei = row(vips, "韩梅梅");
        assertEquals("7", ((TextView) hanmeimei.findViewById(R.id.tvPraise)).getText().toString());
        hanmeimei.findViewById(R.id.rlPrise).performClick();
        // The count moves from 7 to 8 on the tap itself, before settle, so the row updates
        // locally; the server value is read only after settle.
        assertEquals("8", ((TextView) hanmeimei.findViewById(R.id.tvPraise)).getText().toString());
        settle();
        // Read through the app's own REST client, so these asserts check the server's count and
        // praised flag, not the screen.
        VipInfo counted = http().getAllVip(1).get(0);
        assertEquals(8, counted.getPraiseNum());
        assertTrue(counted.isPraised());
        // wangqiang was praised before: the tap is ignored
        View wangqiang = row(vips, "王强");
        assertEquals("3", ((TextView) wangqiang.findViewById(R.id.tvPraise)).getText().toString());
        wangqiang.findViewById(R.id.rlPrise).performClick();
        settle();
        // The count stays at 3 both on screen and on the server after settle, so a repeat praise
        // changes nothing anywhere.
        assertEquals("3", ((TextView) wangqiang.findViewById(R.id.tvPraise)).getText().toString());
        assertEquals(3, http().getAllVip(1).get(1).getPraiseNum());
        controller.pause().stop().destroy();
    }

    @Test
    public void viewVipProfile() throws Exception {
        // Logged in as the expert herself, which is why buying from her own detail page is refused
        // below.
        ActivityController<VIPActivity> controller = openVips("hanmeimei", "654321");
        VIPActivity vips = controller.get();
        row(vips, "韩梅梅").performClick();
        ActivityController<VipDetailInfo> detail = Robolectric.buildActivity(VipDetailInfo.class, nextStarted(vips)).setup();
        VipDetailInfo info = detail.get();
        // texts skips views that are not VISIBLE, so reading before the footer shows could miss
        // the evaluation header and price lines.
        waitFor(visible(info.findViewById(R.id.vip_detail_footer)));
        List<String> shown = texts(info);
        assertTrue(shown.toString(), shown.contains("职位：技术总监") && shown.contains("服务价格：200元/小时") && shown.contains("评价信息"));
        // her own service: not for sale to herself
        viewWithText(info.getWindow().getDecorView(), "购买服务").performClick();
        assertEquals(info.getString(R.string.Cant_buy_with_yourself), ShadowToast.getTextOfLatestToast());
        // chat with her service account (wangqiang)
        viewWithText(info.getWindow().getDecorView(), "联系客服").performClick();
        Intent chat = nextStarted(info);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // turned: the recreated screen shows her again and shares her
        info = detail.recreate().get();
        assertEquals("韩梅梅", info.getTitle().toString());
        // A fresh findViewById on the new instance is needed, because the footer captured before
        // recreate belongs to the destroyed activity.
        waitFor(visible(info.findViewById(R.id.vip_detail_footer)));
        shadowOf(info).clickMenuItem(R.id.action_share);
        // Only the presence of one share target view in the latest dialog is checked.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvWeixin));
        detail.pause().stop().destroy();

        // another VIP's service can be bought
        row(vips, "王强").performClick();
        detail = Robolectric.buildActivity(VipDetailInfo.class, nextStarted(vips)).setup();
        waitFor(visible(detail.get().findViewById(R.id.vip_detail_footer)));
        viewWithText(detail.get().getWindow().getDecorView(), "购买服务").performClick();
        // Unlike her own service, another VIP's service starts BuyServiceActivity.
        assertEquals(BuyServiceActivity.class.getName(), nextStarted(detail.get()).getComponent().getClassName());
        detail.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    /**
     * The view is captured by reference, so the caller must pass a view of the activity instance
     * being waited on.
     */
    private static java.util.concurrent.Callable<Boolean> visible(final View view) {
        return new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }
}
