/*
 * Shows a promotion's web page in a WebView and exposes this activity to the page's JavaScript as
 * "kuke". Calls pass both ways between the page and KukeActivityManager: the page calls
 * startFunction, and the manager answers through webAction and sendComandToWebView. Both
 * directions work only while the page's scheme, host and port match the promotion URL. The
 * WebViewClient callbacks keep currentPageUrl up to date, and the share menu sends the promotion
 * description and URL.
 */
package com.obrira.kuke.ui.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.obrira.kuke.R;
import com.obrira.kuke.activity.KukeActivityManager;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.Promotion;
import com.obrira.kuke.share.ShareContent;
import com.obrira.kuke.share.ShareManager;
import com.obrira.kuke.ui.common.BaseActivity;

public class KookerActivityDetail extends BaseActivity {

    public static final String EXTRA_PROMOTION = "promotion";

    private KukeActivityManager kukeActivityManager;

    private String kookerUrl;
    private Promotion kookerPromotion;
    private String description;

    /**
     * Written by WebViewClient callbacks and read by startFunction, which the WebView calls on a
     * background thread; volatile makes the latest page address visible to both.
     */
    private volatile String currentPageUrl;

    /**
     * The manager calls this callback to push commands into the page, and they pass the same
     * origin check.
     */
    private KukeActivityManager.WebAction webAction = new KukeActivityManager.WebAction() {
        @Override
        public void sendCommand(String method, String firstArg, String secondArg) {
            sendComandToWebView(method, firstArg, secondArg);
        }
    };

    //加载web页面使用
    private WebView webView;
    private ProgressBar load;

    private ShareManager shareManager;

    public static Intent generateIntent(Context context, Promotion promotion) {
        Intent intent = new Intent(context, KookerActivityDetail.class);
        intent.putExtra(EXTRA_PROMOTION, promotion);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kooker_activity_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        kookerPromotion = (Promotion) getIntent().getSerializableExtra(EXTRA_PROMOTION);
        if (kookerPromotion != null) {
            // Without a promotion extra, kookerUrl stays null, so isPromotionOrigin is false for
            // every page and the bridge always answers "no result".
            kookerUrl = kookerPromotion.getPromotionUrl();
            description = kookerPromotion.getDescription();
        }

        initView();
        shareManager = new ShareManager(this);

        kukeActivityManager = new KukeActivityManager(this, webAction);
    }

    @Override
    protected void onDestroy() {

        if(shareManager != null){
            shareManager.destroy();
        }

        if(kukeActivityManager != null){
            kukeActivityManager.destroy();
        }
        super.onDestroy();

    }

    private void initView() {
        load = (ProgressBar) findViewById(R.id.pb);
        load.setMax(100);
        webView = (WebView) findViewById(R.id.kooer_activity_detail);
        WebSettings settings = webView.getSettings();
        webView.setInitialScale(5);
        webView.setWebChromeClient(new WebViewClient());
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        int density = getResources().getDisplayMetrics().densityDpi;
        // FAR is the default; low density uses CLOSE and medium uses MEDIUM. High density and all
        // other densities keep FAR.
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.FAR;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
        }
        settings.setDefaultZoom(zoomDensity);

        webView.loadUrl(kookerUrl);

        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebViewClient(new android.webkit.WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The URL is saved before doWebPreCommand runs, so commands sent into the page
                // during that step are checked against the finished page.
                currentPageUrl = url;
                super.onPageFinished(view, url);

                if (kookerPromotion != null) {
                    kukeActivityManager.doWebPreCommand(kookerPromotion.getPromotionId());
                }
            }

        });

        // Exposes to the page the methods annotated with @JavascriptInterface; in this class, only
        // startFunction.
        webView.addJavascriptInterface(this, "kuke");
    }

    @JavascriptInterface
    public String startFunction(String method, String firstArg, String secondArg) {

        String val = "";

        // The origin check can pass only when kookerUrl is set, which needs kookerPromotion to be
        // non-null, so getPromotionId is reached only when a promotion is present.
        if (kukeActivityManager != null && isPromotionOrigin(currentPageUrl)) {
            val = kukeActivityManager.callFromWebView(method, firstArg, secondArg, kookerPromotion.getPromotionId());
        }

        // A blank or missing answer, including any call from a page of another origin, reaches
        // JavaScript as "no result".
        if (StringUtils.isBlank(val)) {
            val = "no result";
        }
        return val;
    }

    public void sendComandToWebView(String method, String firstArg, String secondArg) {
        if (!isPromotionOrigin(currentPageUrl)) {
            return;
        }
        // Builds a javascript: URL calling updateHtml with three single-quoted arguments. A null
        // argument arrives as the string 'null', and a method of it's is sent as 'it\'s'.
        webView.loadUrl("javascript:updateHtml('" + escapeJs(method) + "','" + escapeJs(firstArg) + "','" + escapeJs(secondArg) + "')");
    }

    /**
     * 判断页面是否与活动地址同源
     */
    private boolean isPromotionOrigin(String url) {
        if (url == null || kookerUrl == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(kookerUrl);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getPort() == base.getPort();
    }

    /**
     * 转义后放入单引号的JS字符串
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first, so the backslashes added before quotes and line breaks
        // are not doubled again. For example, a'b\ becomes a\'b\\.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            shareManager.selectAndShare(getShareContent());
        }
        return super.onOptionsItemSelected(item);
    }

    private ShareContent getShareContent() {
        ShareContent shareContent = new ShareContent();
        // The share title is the promotion description, the body is fixed text, and the link is
        // the promotion URL.
        shareContent.setTitle(description);
        shareContent.setDesription("你心动了吗？心动不如行动，赶紧来吧！");
        shareContent.setUrl(kookerUrl);
        return shareContent;
    }

    /**
     * 用于进度条
     *
     */
    private class WebViewClient extends WebChromeClient {
        /**
         * load.setMax(100) matches the 0 to 100 range of newProgress, so the bar fills as the page
         * loads and hides at 100.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            load.setProgress(newProgress);//更新进度条
            if (newProgress == 100) {
                load.setVisibility(View.GONE);//隐藏进度条
            }
            super.onProgressChanged(view, newProgress);
        }

    }

}
