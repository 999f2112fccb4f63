// Stand-in for the WeChat Pay helper (WXPayUtils): billing can't be had. wxpay sends the payment request to WeChat
// (IWXAPI.sendReq) and WeChat's answer starts the app's WXPayEntryActivity, as WeChat would, with the answer in the intent
// extras: -3 when WeChat is not installed, else unpaid (-1) unless test code sets `paid` (0). The screens' listeners
// are called from there (WXPayEvent), not by this helper.
package net.sourceforge.simcpux;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayUtils {
    public interface OnPayListener {
        void onSuccess();

        void onFailure();

        void onCanceled();
    }

    /** Test code only may set this; main code never does, so payments stay unpaid. */
    public static boolean paid = false;

    private final Context context;

    private WXPayUtils(Context context) {
        this.context = context;
    }

    public static WXPayUtils newInstance(Context context, WXPayParams params) {
        return new WXPayUtils(context);
    }

    public WXPayUtils setOnPayListener(OnPayListener listener) {
        return this;
    }

    public void wxpay() {
        boolean sent = WXAPIFactory.createWXAPI(context, null, false).sendReq(new PayReq());
        context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                .putExtra(BaseResp.EXTRA_ERR_CODE, !sent ? BaseResp.ErrCode.ERR_SENT_FAILED
                        : paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM));
    }
}
