package com.obrira.kuke.splash;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class SAppUtil {

    /**
     * versionName from the manifest, or "" when the package cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
