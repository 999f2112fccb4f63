/*
 * The Builder stores a title, message, button text and listener, and create() inflates
 * dialog_custom, fills its views and wires the button to the listener. Title, message and button
 * text are copied into the views at create(). The listener field is read only when the button is
 * clicked.
 */
package com.obrira.kuke.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obrira.kuke.R;

/**
 * Dialog with the dialog_custom body (title, message, record_ico, negativeButton). The button does
 * not close the dialog by itself: its listener decides, so the same dialog can stay up while its
 * texts change and be shown again later.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String negativeButtonText;
        /**
         * Read on each click rather than captured at create(), so a later setNegativeButton on the
         * same builder changes which listener runs but not the button text already shown.
         */
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // The no-title feature has to be requested before setContentView, which runs later in
            // this method.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ((TextView) layout.findViewById(R.id.message)).setText(message);
            Button button = (Button) layout.findViewById(R.id.negativeButton);
            // A null text leaves the button with whatever text the layout gives it.
            if (negativeButtonText != null) {
                button.setText(negativeButtonText);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the click does nothing, and the dialog stays open.
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
