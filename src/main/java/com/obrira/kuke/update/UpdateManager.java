package com.obrira.kuke.update;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * 版本更新: reads Config.appVersion ({"versionCode":2,"versionName":"1.1","apkName":"kuke.apk"})
 * from the apk directory Config.downPath and compares its versionCode with the installed one.
 */
public class UpdateManager {

    private static final int TIMEOUT_MS = 3000;

    private final Context context;
    private String apkName;

    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * True when the server has a newer version. Called on the UI thread, so the read runs on a
     * worker thread and is waited for at most TIMEOUT_MS; any failure counts as no update.
     */
    public boolean isUpdate() {
        FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject version = new JSONObject(read(Config.downPath + Config.appVersion));
                int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                apkName = version.getString("apkName");
                return version.getInt("versionCode") > current;
            }
        });
        new Thread(task).start();
        try {
            return task.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            task.cancel(true);
            return false;
        }
    }

    /** The directory the apk is downloaded from, without the trailing separator. */
    public String getDownlaodUrl() {
        return Config.downPath.substring(0, Config.downPath.length() - 1);
    }

    /** The apk file name, known after isUpdate() returned true. */
    public String getApkName() {
        return apkName;
    }

    private static String read(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
