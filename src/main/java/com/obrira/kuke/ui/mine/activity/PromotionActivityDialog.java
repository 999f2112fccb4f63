/*
 * Alert dialog that shows its own promotion layout, holding a slideshow and a close image, in
 * place of builder-set content; tapping the close image cancels the dialog.
 */
package com.obrira.kuke.ui.mine.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.obrira.kuke.R;
import com.obrira.kuke.ui.common.view.SlideShowView;

public class PromotionActivityDialog extends AlertDialog {

    public PromotionActivityDialog(Context context, int theme) {
        super(context, theme);
    }

    public PromotionActivityDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_promotion_activity);

        SlideShowView view = (SlideShowView) findViewById(R.id.slideshowView);

        ImageView closeView = (ImageView) findViewById(R.id.image_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling, unlike dismissing, also runs any cancel listener set on the dialog
                // before closing it.
                PromotionActivityDialog.this.cancel();
            }
        });
    }
}
