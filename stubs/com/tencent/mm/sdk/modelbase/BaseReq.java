// Stand-in for the WeChat open SDK (BaseReq): request base class, called members only.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
