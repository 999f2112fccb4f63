/*
 * Static helpers that build an Android Toast from a string or a string resource id and show it at
 * once. The Info variants fix the duration, while the Fail and Success variants take
 * Toast.LENGTH_SHORT or LENGTH_LONG from the caller.
 */
package com.obrira.kuke.core.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示 (信息、失败、成功); duration 为 Toast.LENGTH_SHORT / LENGTH_LONG
 */
public final class Toasts {

    /**
     * All members are static, so the private constructor keeps the class from being instantiated.
     */
    private Toasts() {
    }

    public static void showToastInfoShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastInfoShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastInfoLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * This builds the same plain Toast as showToastSuccess; only the method name records the
     * caller's intent.
     */
    public static void showToastFail(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showToastFail(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void showToastSuccess(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
