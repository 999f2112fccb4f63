// Stand-in for the WeChat open SDK (BaseResp): response base class with the error codes the app switches on.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** Intent extras in which the WeChat app answers; IWXAPI.handleIntent reads them. */
    public static final String EXTRA_TYPE = "wx_resp_type";
    public static final String EXTRA_ERR_CODE = "wx_resp_err_code";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
