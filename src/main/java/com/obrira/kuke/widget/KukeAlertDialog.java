/*
 * Wraps the support AlertDialog.Builder in a chainable API. builder() creates a fresh Builder held
 * in a field, each setter forwards to it and returns this, and show() builds and displays the
 * dialog. Button listeners are View.OnClickListeners, which wrap() adapts so that they receive the
 * pressed Button.
 */
package com.obrira.kuke.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Chained alert: new KukeAlertDialog(ctx).builder().setTitle(..)...show(). Each button runs its
 * listener (given the button view) and then closes the dialog.
 */
public class KukeAlertDialog {
    private final Context context;
    private AlertDialog.Builder builder;

    public KukeAlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Must come first in every chain, because each setter and show() use the builder created here.
     * Calling it again discards the earlier settings.
     */
    public KukeAlertDialog builder() {
        builder = new AlertDialog.Builder(context);
        return this;
    }

    public KukeAlertDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public KukeAlertDialog setMsg(String msg) {
        builder.setMessage(msg);
        return this;
    }

    public KukeAlertDialog setView(View view) {
        builder.setView(view);
        return this;
    }

    public KukeAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, wrap(listener));
        return this;
    }

    public KukeAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, wrap(listener));
        return this;
    }

    private DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so getButton returns the Button
                    // that was pressed. With a null listener, only the dialog's own dismissal
                    // happens.
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }

    public void show() {
        builder.show();
    }
}
