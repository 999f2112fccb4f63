// Stand-in for the Alipay SDK (PayTask): billing can't be had, so every payment answers unpaid (resultStatus 6001, user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Test code only may set this; main code never does, so payments stay unpaid. */
    public static boolean paid = false;

    public PayTask(Activity activity) {
    }

    /** Blocking, like the SDK's: call it off the UI thread. Answers in the SDK's result format. */
    public String pay(String orderInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
