/*
 * Full-screen chooser for the tutorial. Tapping the customer image, the expert image or the skip
 * text reports TYPE_CUSTOMER, TYPE_EXPERT or TYPE_SKIP to the listener set through
 * setOnSelectListener. The dialog does not dismiss itself; TutorialsManager does that after it
 * handles the choice.
 */
package com.obrira.kuke.ui.tutorials;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrira.kuke.R;

public class SelectTutorialDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Codes passed to onSelect, which TutorialsManager maps onto its own string types.
     */
    public static final int TYPE_CUSTOMER = 0;
    public static final int TYPE_EXPERT   = 1;
    public static final int TYPE_SKIP     = 2;
    private             OnSelectListener listener;

    public SelectTutorialDialog(Context context, int theme) {
        super(context, theme);
    }

    public SelectTutorialDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tutorials_selector);

        ImageView customer = (ImageView) findViewById(R.id.image_customer);
        customer.setOnClickListener(this);

        ImageView expert = (ImageView) findViewById(R.id.image_expert);
        expert.setOnClickListener(this);

        TextView tvSkip = (TextView) findViewById(R.id.tv_skip);
        tvSkip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored and the dialog stays open.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.image_customer:
                    listener.onSelect(TYPE_CUSTOMER);
                    break;
                case R.id.image_expert:
                    listener.onSelect(TYPE_EXPERT);
                    break;
                case R.id.tv_skip:
                    listener.onSelect(TYPE_SKIP);
                    break;
            }
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Package-private, so only classes in this package can supply a listener.
     */
    interface OnSelectListener {
        void onSelect(int type);
    }
}
