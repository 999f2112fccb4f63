/*
 * A JupiterAsyncTask that shows a non-cancelable ProgressDialog from just before onPreExecute
 * until after onFinally, using the package-private hooks so subclasses overriding the public
 * callbacks can't skip them.
 */
package com.obrira.kuke.core.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 执行期间显示带消息的模态进度框的 JupiterAsyncTask
 */
public abstract class ProgressTask<T> extends JupiterAsyncTask<T> {

    private final String message;
    private ProgressDialog dialog;

    public ProgressTask(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    void beforePreExecute() {
        dialog = new ProgressDialog(getContext());
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    void afterFinally() {
        // Null-checked because afterFinally could run without beforePreExecute having created a
        // dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
