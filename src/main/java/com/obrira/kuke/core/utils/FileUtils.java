/*
 * Small file helpers plus a sequential downloader. downloadFile saves each URL into a "download"
 * folder under the app cache directory, reporting progress after each file and then either success
 * with all paths or error followed by fail. The work runs on the calling thread, so callers must
 * keep it off the main thread.
 */
package com.obrira.kuke.core.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具
 */
public final class FileUtils {

    private FileUtils() {
    }

    public interface DownLoadCallback {
        void onError(String reason);

        void onSuccess(List<String> filePaths);

        void onFail();

        /** 已下载文件数 / 总文件数 */
        void onProgress(int currentProgress, int maxProgress);
    }

    public static boolean delFile(String path) {
        // False for a null path as well as when File.delete fails.
        return path != null && new File(path).delete();
    }

    public static boolean mkdirs(String path) {
        File dir = new File(path);
        // True when the directory already exists, so calling twice is harmless.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 在调用线程上依次下载文件到缓存目录 (保留 URL 中的文件名), 回调也在该线程上
     */
    public static void downloadFile(Context context, List<String> urls, DownLoadCallback callback) {
        File dir = new File(context.getCacheDir(), "download");
        mkdirs(dir.getPath());
        List<String> paths = new ArrayList<String>();
        try {
            for (int i = 0; i < urls.size(); i++) {
                String url = urls.get(i);
                // The name is whatever follows the last '/', so ".../a/b.jpg" saves as "b.jpg";
                // URLs ending in the same name write to the same file, the later one winning.
                File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
                download(url, file);
                paths.add(file.getPath());
                // Called after each file, so three URLs report (1,3), (2,3), (3,3); an empty list
                // reports nothing and goes straight to onSuccess with an empty list.
                callback.onProgress(i + 1, urls.size());
            }
        } catch (IOException e) {
            callback.onError(e.toString());
            callback.onFail();
            return;
        }
        callback.onSuccess(paths);
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200, redirects included, becomes an IOException naming the
            // code and URL.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
