/*
 * Carries a WeChat result code and auth code to ThirdLoginManager.onEventMainThread, which
 * switches on the result.
 */
package com.obrira.kuke.thirdlogin;

public class WeiXinLoginEvent {
    private int result;
    private String code;

    public WeiXinLoginEvent(int result,String code){
        this.result = result;
        this.code = code;
    }

    public String getCode(){
        return code;
    }

    public int getResult(){
        return result;
    }
}
