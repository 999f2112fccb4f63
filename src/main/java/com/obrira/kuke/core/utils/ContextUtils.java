/*
 * Opens the system location settings screen; FLAG_ACTIVITY_NEW_TASK lets a non-Activity context,
 * such as the Application, start it.
 */
package com.obrira.kuke.core.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public final class ContextUtils {

    private ContextUtils() {
    }

    /**
     * 打开系统定位(GPS)设置
     */
    public static void toGpsSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
