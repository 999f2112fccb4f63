/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent pass the incoming intent to
 * IWXAPI.handleIntent, which calls onResp. An auth response becomes a WeiXinLoginEvent with the
 * error code and auth code; any other response becomes a WeiXinShareEvent. Either event goes to
 * the default EventBus, and then the screen closes.
 */
package com.obrira.kuke.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obrira.kuke.share.WeiXinShareEvent;
import com.obrira.kuke.thirdlogin.WeiXinLoginEvent;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 微信回调: 登录结果交给 ThirdLoginManager, 分享结果交给 ShareManager (都经 EventBus)
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        // If the SDK cannot handle the intent, no onResp follows, so the screen closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            EventBus.getDefault().post(new WeiXinLoginEvent(resp.errCode, ((SendAuth.Resp) resp).code));
        } else {
            EventBus.getDefault().post(new WeiXinShareEvent(resp.errCode));
        }
        finish();
    }
}
