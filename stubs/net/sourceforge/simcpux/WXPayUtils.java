// Stand-in for the WeChat Pay helper (WXPayUtils): billing can't be had, so every payment answers unpaid (onFailure).
package net.sourceforge.simcpux;

import android.content.Context;

public class WXPayUtils {
    public interface OnPayListener {
        void onSuccess();

        void onFailure();

        void onCanceled();
    }

    /** Test code only may set this; main code never does, so payments stay unpaid. */
    public static boolean paid = false;

    private OnPayListener listener;

    public static WXPayUtils newInstance(Context context, WXPayParams params) {
        return new WXPayUtils();
    }

    public WXPayUtils setOnPayListener(OnPayListener listener) {
        this.listener = listener;
        return this;
    }

    public void wxpay() {
        if (paid) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }
}
