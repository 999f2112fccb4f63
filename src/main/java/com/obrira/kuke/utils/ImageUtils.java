package com.obrira.kuke.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.meta.Sex;

/**
 * Face images: per-sex placeholders and a listener that marks "coe" users' faces with the coe badge.
 */
public class ImageUtils {

    private static final String TAG_COE = "coe";

    /**
     * Loading, empty and failed images are the sex's default face (UNKNOWN or null: a neutral one).
     * The tag does not change the options; the coe badge is drawn by getListener.
     */
    public static DisplayImageOptions getDisplayImageOptions(Sex sex, String tag) {
        int face = sex == Sex.MALE ? R.drawable.face_male
                : sex == Sex.FEMALE ? R.drawable.face_female : R.drawable.ic_action_account_circle;
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(face)
                .showImageForEmptyUri(face)
                .showImageOnFail(face)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * For the tag "coe" the loaded face gets the coe badge in its top right corner. Views inflated
     * from XML pass a null context; then the face is shown without the badge.
     */
    public static ImageLoadingListener getListener(final Context context, final String tag) {
        return new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (context == null || !TAG_COE.equals(tag) || loadedImage == null || !(view instanceof ImageView)) {
                    return;
                }
                Bitmap marked = loadedImage.copy(Bitmap.Config.ARGB_8888, true);
                int size = Math.min(marked.getWidth(), marked.getHeight()) / 4;
                Drawable badge = context.getResources().getDrawable(R.drawable.coe_lable);
                badge.setBounds(marked.getWidth() - size, 0, marked.getWidth(), size);
                badge.draw(new Canvas(marked));
                ((ImageView) view).setImageBitmap(marked);
            }
        };
    }
}
