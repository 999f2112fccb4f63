/*
 * Tests the promotion screen, which shows a page from the test server and exposes itself to that
 * page as the JavaScript bridge "kuke". open logs in and builds the screen from the server's
 * promotion with id 1. loaded reports a finished page load, which tells the screen which URL is
 * showing. call runs startFunction on a separate thread, as the page would, and pumps the main
 * looper until it returns. toast and script wait for the app's answer, given either as a toast or
 * as a javascript: URL loaded back into the web view. open must run first, since it fills the
 * fields the other helpers use.
 */
package com.obrira.kuke.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.Promotion;
import com.obrira.kuke.ui.mine.demand.CreateDemandActivity;
import com.obrira.kuke.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class KookerActivityDetailTest extends KukeTestBase {

    /**
     * The promotion's page URL on the test server, compared with what the web view loaded.
     */
    private String page;
    private KookerActivityDetail detail;
    private WebView web;

    @Test
    public void openPromotionPage() throws Exception {
        open();
        // the page comes from this machine; its buttons call the app through "kuke"
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        String html = new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("<h1>COE实训季：天天领优惠券</h1>"));
        assertTrue(html.contains("kuke.startFunction"));
        assertSame(detail, shadowOf(web).getJavascriptInterface("kuke"));

        // a page of another site gets nothing from the bridge; the promotion's page gets the session
        loaded("http://www.example.com/kuke/promotion/1.html");
        assertEquals("no result", call("getSession"));
        loaded(page);
        // The bridge returns just the session value: the app's cookie string is cut at the first
        // ";", and the JSESSIONID name is left out.
        assertEquals(app().getSessionId().split(";")[0], "JSESSIONID=" + call("getSession"));
    }

    @Test
    public void takePartInThePromotion() throws Exception {
        open();
        loaded(page);
        call("doCoeActivity");
        toast("恭喜您获得2张优惠券");
        // After a take, the app calls updateHtml in the page with false for showJoinActivity.
        script("javascript:updateHtml('showJoinActivity','false','')");
        // once a day: the second take the same day is refused
        call("doCoeActivity");
        toast("您今天领取次数已满，请明天再来");

        // shared to WeChat: two takes a day
        WXAPIFactory.installed = true;
        call("shareKuke");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvWeixin).performClick();
        assertEquals("http://android.app.qq.com/myapp/detail.htm?apkName=com.obrira.kuke",
                ((com.tencent.mm.sdk.modelmsg.WXWebpageObject) ((SendMessageToWX.Req) WXAPIFactory.lastReq).message.mediaObject).webpageUrl);
        // Building WXEntryActivity with ERR_OK delivers a successful share reply, after which the
        // limit rises to two takes a day and the join button is shown again.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)).create();
        toast("您每天可以领取2次优惠券了");
        script("javascript:updateHtml('showJoinActivity','true','')");
        call("doCoeActivity");
        toast("恭喜您获得2张优惠券");

        // the COE experts only
        call("findCoeExpert");
        ExpertListActivity experts = Robolectric.buildActivity(ExpertListActivity.class, nextStarted(detail)).setup().get();
        RecyclerView list = (RecyclerView) experts.findViewById(R.id.recycler);
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName)).getText().toString().startsWith("王强"));

        call("createDemand");
        assertEquals(CreateDemandActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
    }

    private static AppContext app() {
        return (AppContext) RuntimeEnvironment.getApplication();
    }

    /** Logs in and opens promotion 1 as the app received it. */
    private void open() throws Exception {
        page = AppContext.SERVER_URL + "/promotion/1.html";
        loginAs("lilei", "123456");
        for (Promotion p : app().getHttpService().getPromotions())
            if (p.getPromotionId() == 1)
                detail = Robolectric.buildActivity(KookerActivityDetail.class, KookerActivityDetail.generateIntent(app(), p)).setup().get();
        web = (WebView) detail.findViewById(R.id.kooer_activity_detail);
    }

    /** The web view finished loading url. */
    private void loaded(String url) {
        // Calls the screen's WebViewClient directly, so the screen records url as the page now
        // shown.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    /** The page calls kuke.startFunction(command, '', ''), on the web view's bridge thread. */
    private String call(final String command) throws Exception {
        FutureTask<String> bridge = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                return detail.startFunction(command, "", "");
            }
        });
        // The bridge call runs off the main thread, so anything startFunction posts to the main
        // looper is run by the settle loop below while the call waits.
        new Thread(bridge, "JavaBridge").start();
        while (!bridge.isDone()) {
            settle();
        }
        // One more settle runs work posted just before the call returned.
        settle();
        return bridge.get();
    }

    private static void toast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The app's call back into the page. */
    private void script(final String script) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The app answers the page by loading a javascript: URL, so the web view's last
                // loaded URL is compared with the expected script.
                return script.equals(shadowOf(web).getLastLoadedUrl());
            }
        });
    }
}
