/*
 * Shows one tutorial image as the background of a single ImageView. Tapping the image calls the
 * supplied listener and then cancels the dialog; this is how TutorialsManager learns that a step
 * was viewed.
 */
package com.obrira.kuke.ui.tutorials;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.obrira.kuke.R;

public class TutorialDialog extends AlertDialog {
    private Context context;
    /**
     * Drawable id drawn as the image background, set only by the four-argument constructor.
     */
    private int     resource;
    OnClickListener listener;

    public TutorialDialog(Context context, int theme, int res, OnClickListener listener) {
        super(context, theme);
        this.context = context;
        this.resource = res;
        this.listener = listener;
    }

    public TutorialDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tutorials_normal);

        ImageView imageView = (ImageView) findViewById(R.id.image_tutorials);
        imageView.setBackgroundResource(resource);
        imageView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before cancel, so TutorialsManager clears isShowing and can
                // start the next step while this dialog is still closing.
                listener.onClick();
                cancel();
            }
        });
    }

    public interface OnClickListener {
        void onClick();
    }
}
