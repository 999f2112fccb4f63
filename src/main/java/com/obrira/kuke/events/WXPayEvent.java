package com.obrira.kuke.events;

/**
 * 微信支付结果: 0 成功, -1 失败, -2 取消, -3 未安装微信, -4 微信版本不支持
 */
public class WXPayEvent {
    private final int result;

    public WXPayEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
