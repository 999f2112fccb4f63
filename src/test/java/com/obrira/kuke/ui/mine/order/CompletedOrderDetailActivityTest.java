/*
 * Robolectric test of the completed-order detail for order 8, opened from the finished tab at
 * index 3. It checks the report, total and evaluation texts, and that the evaluate and appeal menu
 * items are hidden. It then shares the order to WeChat. WXAPIFactory's static installed flag is
 * set so sharing goes ahead, and its lastReq field is read to inspect the request. WXEntryActivity
 * is then built with an OK error code as WeChat's reply.
 */
package com.obrira.kuke.ui.mine.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.obrira.kuke.R;
import com.obrira.kuke.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CompletedOrderDetailActivityTest extends OrderTestBase {

    /** O11: a finished, evaluated order shows report, settlement and evaluation, and is shared to WeChat as a picture. */
    @Test
    public void viewACompletedOrderAndShareIt() throws Exception {
        OrdersActivity orders = myOrders("lilei", "123456");
        CompletedOrderDetailActivity done = open(orders, row(tab(orders, 3), "20261103100008").findViewById(R.id.order_list_item_show),
                CompletedOrderDetailActivity.class);
        View v = done.getWindow().getDecorView();
        assertEquals("为慢查询加了联合索引，查询由 8 秒降到 0.1 秒。", text(v, R.id.tvReport));
        assertEquals("共合计：￥120", text(v, R.id.tvTotal));
        View evaluation = v.findViewById(R.id.evaluationView);
        assertEquals("李雷 : 好评", text(evaluation, R.id.tvCustomer));
        assertEquals("数据库优化效果明显，很专业", text(evaluation, R.id.tvContent));
        // Settling lets pending work update the toolbar menu before the visibility of its items is
        // checked.
        settle();
        Menu menu = ((Toolbar) done.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_evaluation).isVisible());
        assertFalse(menu.findItem(R.id.action_appeal).isVisible()); // finished more than 7 days ago

        WXAPIFactory.installed = true;
        shadowOf(done).clickMenuItem(R.id.action_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvWeixin).performClick();
        // The shared message must carry an image, sent to a chat session (WXSceneSession) rather
        // than another scene.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // WeChat answers that it was shared
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)).setup();
        waitForToast("晒单成功");
    }
}
