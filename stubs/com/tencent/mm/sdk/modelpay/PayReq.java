// Stand-in for the WeChat open SDK (PayReq): a WeChat Pay request, as WXPayUtils sends it to WeChat.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
}
