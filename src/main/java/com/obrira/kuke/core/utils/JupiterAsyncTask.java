/*
 * Runs call() on a shared background pool and delivers its outcome on the main thread. start runs
 * the package-private beforePreExecute hook and onPreExecute on the main thread, then submits a
 * FutureTask whose wrapper catches any Throwable and posts finish back through the handler. finish
 * routes a result to onSuccess and any failure, including one thrown by onSuccess or onPreExecute,
 * to onException or onThrowable, then runs onFinally and afterFinally. ProgressTask relies on the
 * two hooks bracketing every run that reaches finish.
 */
package com.obrira.kuke.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * 异步任务: call() 在后台线程执行, onPreExecute/onSuccess/onException/onThrowable/onFinally 在主线程执行.
 * onPreExecute 或 onSuccess 抛出的 Exception 交给 onException; 默认 onException 交给 onThrowable.
 */
public abstract class JupiterAsyncTask<T> implements Callable<T> {

    private static final String TAG = "JupiterAsyncTask";

    /**
     * One cached pool for all tasks; daemon threads named after TAG do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread called
     * execute.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean showExceptionTip;
    /**
     * Null until start has run; each execute replaces it.
     */
    protected FutureTask<Void> future;

    public JupiterAsyncTask(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** 为 true 时任务失败会提示 */
    public void setShowExceptionTip(boolean showExceptionTip) {
        this.showExceptionTip = showExceptionTip;
    }

    public void execute() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
        }
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        // False before start; a task cancelled before its background callable begins never runs
        // call() and posts no callbacks.
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    private void start() {
        // Runs before the try, so a dialog shown by ProgressTask is still closed by afterFinally
        // when onPreExecute throws.
        beforePreExecute();
        try {
            onPreExecute();
        } catch (Throwable t) {
            // A failing onPreExecute skips call() entirely and goes straight to the error
            // callbacks and onFinally.
            finish(null, t);
            return;
        }
        future = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() {
                T result = null;
                Throwable error = null;
                try {
                    result = JupiterAsyncTask.this.call();
                } catch (Throwable t) {
                    error = t;
                }
                final T r = result;
                final Throwable e = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(r, e);
                    }
                });
                return null;
            }
        });
        EXECUTOR.execute(future);
    }

    private void finish(T result, Throwable error) {
        try {
            if (error == null) {
                try {
                    onSuccess(result);
                } catch (Throwable t) {
                    // An exception from onSuccess is handled like a failure of call(), reaching
                    // onException below.
                    error = t;
                }
            }
            if (error instanceof Exception) {
                onException((Exception) error);
            } else if (error != null) {
                onThrowable(error);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "error handler failed", e);
        } finally {
            // Nested so afterFinally runs even when onFinally throws.
            try {
                onFinally();
            } finally {
                afterFinally();
            }
        }
    }

    /** ProgressTask 用: onPreExecute 之前 / onFinally 之后, 子类无法覆盖丢失 */
    void beforePreExecute() {
    }

    void afterFinally() {
    }

    protected void onPreExecute() throws Exception {
    }

    protected void onSuccess(T t) throws Exception {
    }

    protected void onException(Exception e) throws RuntimeException {
        onThrowable(e);
    }

    /**
     * Default end of every failure path: logs, and shows a toast only when
     * setShowExceptionTip(true) was called.
     */
    protected void onThrowable(Throwable t) throws RuntimeException {
        Log.e(TAG, "task failed", t);
        if (showExceptionTip) {
            showToastShort("网络异常，请稍后重试");
        }
    }

    protected void onFinally() throws RuntimeException {
    }

    protected void showToastShort(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    protected void showToastShort(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showToastLong(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    protected void showToastLong(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
