/*
 * Base Retrofit callback that handles failure the same way for every request and leaves success to
 * subclasses.
 */
package com.obrira.kuke.rest;

import android.content.Context;
import android.util.Log;

import com.obrira.kuke.core.utils.Toasts;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * Retrofit 回调: 失败时记录日志, 有 Context 时提示网络错误; 子类只需实现 success
 */
public abstract class AppCallback<T> implements Callback<T> {

    /**
     * Null when built with the no-argument constructor, and then failures are only logged.
     */
    private Context context;

    public AppCallback() {
    }

    public AppCallback(Context context) {
        this.context = context;
    }

    @Override
    public void failure(RetrofitError cause) {
        // Logs the request url with the full exception before any message is shown to the user.
        Log.e("AppCallback", "request failed: " + cause.getUrl(), cause);
        // Without a Context no toast can be shown, so failure stays silent for the user.
        if (context != null) {
            Toasts.showToastInfoShort(context, "网络异常，请稍后重试");
        }
    }
}
