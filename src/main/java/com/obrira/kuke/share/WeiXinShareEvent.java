/*
 * Carries a Weixin SDK result code to ShareManager through EventBus.
 */
package com.obrira.kuke.share;

/**
 * 功能说明: 微信分享结果
 */
public class WeiXinShareEvent  {
    int result;
    public WeiXinShareEvent(int result) {
        this.result = result;
    }
    public int getResult() {
        return result;
    }
}
