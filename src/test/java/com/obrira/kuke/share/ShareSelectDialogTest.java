/*
 * Tests sharing an expert to WeChat from the detail screen's share menu. Without WeChat installed,
 * a failure toast appears and no request is sent. With it installed, choosing Moments sends a
 * timeline request, and the test checks its title, description, page URL and thumbnail. A WeChat
 * reply delivered through WXEntryActivity then produces the success toast.
 */
package com.obrira.kuke.share;

import static com.obrira.kuke.ui.expert.ExpertScreens.fromMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.ui.expert.ExpertDetailActivity;
import com.obrira.kuke.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareSelectDialogTest extends KukeTestBase {

    @Test
    public void shareExpertToWeixin() throws Exception {
        ActivityController<ExpertDetailActivity> controller = Robolectric.buildActivity(ExpertDetailActivity.class,
                fromMap("lilei", "123456", 39.9087, 116.3975)).setup();
        ExpertDetailActivity detail = controller.get();

        // no WeChat on the phone: nothing is sent
        shadowOf(detail).clickMenuItem(R.id.action_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvWeixin).performClick();
        assertEquals("分享失败，错误：没有安装微信APP，请先安装", ShadowToast.getTextOfLatestToast());
        // lastReq is still null because startServer clears it before each test, and the failed
        // share sent nothing.
        assertNull(WXAPIFactory.lastReq);

        // to Moments: WeChat receives the expert's card
        WXAPIFactory.installed = true;
        shadowOf(detail).clickMenuItem(R.id.action_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvWeixinMoment).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("酷客认证专家——hanmeimei", req.message.title);
        // Only the opening text is compared. The assertion message shows the whole description if
        // it differs.
        assertTrue(req.message.description, req.message.description.startsWith("酷客认证专家，具有10工作经验"));
        assertEquals("http://www.share-site.example/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);

        // WeChat answers through the app's entry screen
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)).setup();
        // settle idles the main looper, so whatever the posted WeiXinShareEvent scheduled there
        // runs before the toast is read.
        settle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Ends the detail screen's lifecycle inside the test, ahead of endOpenWork's sweep.
        controller.pause().stop().destroy();
    }
}
