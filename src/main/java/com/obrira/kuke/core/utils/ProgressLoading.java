/*
 * Wraps a ProgressDialog that the user can't cancel by back key or outside touch; show and close
 * are idempotent, and updateProgress appends a count to the original message.
 */
package com.obrira.kuke.core.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 模态加载对话框
 */
public class ProgressLoading {

    private final ProgressDialog dialog;
    private final String message;

    public ProgressLoading(Context context, String message) {
        this.message = message;
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /** 在消息后显示进度 current/max */
    public void updateProgress(int current, int max) {
        // Built from the stored base message, so repeated calls do not stack: "Loading" with 2 of
        // 5 shows "Loading (2/5)".
        dialog.setMessage(message + " (" + current + "/" + max + ")");
    }

    public void close() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
