/*
 * Wires a click listener onto a user's photo in one of three view types so that a tap opens the
 * chat user-profile screen for the given user name. The public overloads differ only in which
 * setter of the target view receives the listener, and each defers to the private helper.
 */
package com.obrira.kuke.ui.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.obrira.kuke.ui.common.view.CustomOrderView;
import com.obrira.kuke.ui.common.view.CustomerInfoView;
import com.obrira.kuke.ui.mine.chat.UserProfileActivityChat;

/**
 * UI 相关 工具类
 */
public class UiUtils {

    public static void openUserProfilePager(final Context context, final String userName, CustomOrderView customOrderView) {
        customOrderView.setImgPhotoOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.openUserProfilePager(context, userName);
            }
        });
    }

    public static void openUserProfilePager(final Context context, final String userName, ImageView imgCustomerPhoto) {
        imgCustomerPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.openUserProfilePager(context, userName);
            }
        });
    }

    public static void openUserProfilePager(final Context context, final String userName, CustomerInfoView customerInfoView) {
        customerInfoView.setImgPhotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.openUserProfilePager(context, userName);
            }
        });
    }

    /**
     * Builds the intent through UserProfileActivityChat.generateIntent and starts it with the
     * captured context, at tap time rather than when the listener is set.
     */
    private static void openUserProfilePager(Context context, String userName) {
        context.startActivity(UserProfileActivityChat.generateIntent(context, userName));
    }

}
