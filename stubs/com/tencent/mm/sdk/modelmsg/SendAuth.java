// Stand-in for the WeChat open SDK (SendAuth): sign-in request/response types, called members only.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /** EXTRA_TYPE value of a sign-in answer; EXTRA_CODE carries its authorization code. */
        public static final String TYPE = "auth";
        public static final String EXTRA_CODE = "wx_resp_code";
        public String code;
    }
}
