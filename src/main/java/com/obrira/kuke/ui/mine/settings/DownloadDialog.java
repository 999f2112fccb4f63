package com.obrira.kuke.ui.mine.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.FileUtils;
import com.obrira.kuke.core.utils.Toasts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包并显示进度, 完成后打开安装界面
 */
public class DownloadDialog extends Dialog {

    private final String url;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressBar pbDownload;

    public DownloadDialog(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download);
        setCancelable(false);
        pbDownload = (ProgressBar) findViewById(R.id.pbDownload);
        new Thread() {
            @Override
            public void run() {
                download();
            }
        }.start();
    }

    private void download() {
        // 安装程序要能读到文件, 所以存到外部缓存目录
        FileUtils.mkdirs(AppContext.CACHE_DIR);
        final File apk = new File(AppContext.CACHE_DIR, url.substring(url.lastIndexOf('/') + 1));
        boolean ok = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                final int total = conn.getContentLength();
                byte[] buf = new byte[8192];
                int n, done = 0;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    final int percent = total > 0 ? (int) (done * 100L / total) : 0;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pbDownload.setProgress(percent);
                        }
                    });
                }
                ok = true;
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.e("DownloadDialog", "download failed: " + url, e);
        }
        final boolean success = ok;
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (success) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } else {
                    Toasts.showToastFail(getContext(), "下载失败", Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
