// Stand-in for the WeChat open SDK (WXAPIFactory): WeChat is not installed unless test code sets `installed`; then a
// request given to sendReq is kept as `lastReq` (what WeChat received). An answer put into an intent's extras
// (BaseResp.EXTRA_*) is handed on by handleIntent. A sign-in request (SendAuth.Req) is answered as WeChat would: the
// app's WXEntryActivity is started with the user's answer and a code from the sign-in service on this machine.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONObject;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class WXAPIFactory {
    /** Whether the WeChat app is on the device; only test code sets it. */
    public static boolean installed;
    /** The last request WeChat received through sendReq. */
    public static BaseReq lastReq;
    /** The WeChat account signed in to the app (its openid at the sign-in service) and whether the user agrees on
     * WeChat's sign-in screen; only test code sets them. */
    public static String account;
    public static boolean agrees = true;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String appId) {
                return false;
            }

            public boolean isWXAppInstalled() {
                return installed;
            }

            public boolean sendReq(BaseReq req) {
                if (installed) lastReq = req;
                if (installed && req instanceof SendAuth.Req) signIn(context, appId);
                return installed;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(BaseResp.EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp;
                if (SendAuth.Resp.TYPE.equals(intent.getStringExtra(BaseResp.EXTRA_TYPE))) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(SendAuth.Resp.EXTRA_CODE);
                    resp = auth;
                } else {
                    resp = new BaseResp() {
                    };
                }
                resp.errCode = intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** WeChat's sign-in screen: the answer goes to the app's WXEntryActivity, with a code from the sign-in service
     * (setting kuke.weixin.url, by default this machine's server) when the user agrees. */
    private static void signIn(final Context context, final String appId) {
        new Thread() {
            public void run() {
                final Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .putExtra(BaseResp.EXTRA_TYPE, SendAuth.Resp.TYPE)
                        .putExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                if (agrees) {
                    String code = null;
                    try {
                        String url = System.getProperty("kuke.weixin.url", System.getProperty("kuke.server.url", "http://127.0.0.1:8080/kuke") + "/mobile/")
                                + "wxAuthorize.do?appid=" + URLEncoder.encode(appId, "UTF-8") + "&openid=" + URLEncoder.encode(account, "UTF-8");
                        code = new JSONObject(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next()).optString("code", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    answer.putExtra(SendAuth.Resp.EXTRA_CODE, code)
                            .putExtra(BaseResp.EXTRA_ERR_CODE, code != null ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_AUTH_DENIED);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        context.startActivity(answer);
                    }
                });
            }
        }.start();
    }
}
