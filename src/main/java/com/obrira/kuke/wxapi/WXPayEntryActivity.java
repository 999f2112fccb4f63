/*
 * Overrides onResp so that every response reaching this screen, whatever its type, is posted as a
 * WXPayEvent with its error code.
 */
package com.obrira.kuke.wxapi;

import com.obrira.kuke.events.WXPayEvent;
import com.tencent.mm.sdk.modelbase.BaseResp;

import de.greenrobot.event.EventBus;

/**
 * 微信支付回调: 结果码经 EventBus 交给等待支付结果的页面
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(new WXPayEvent(resp.errCode));
        finish();
    }
}
