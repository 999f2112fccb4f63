/*
 * Sets up the app once per process and offers shared services to the rest of the code. onCreate
 * initializes preferences, the image cache, the chat helper and the update download path, then
 * hands default image options to the global ImageLoader. Server calls share one lazily built
 * HttpService whose SessionClient replays the last session cookie the server set, while card
 * lookups use a separate adapter without it.
 */
package com.obrira.kuke;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obrira.kuke.core.utils.DateTypeAdapter;
import com.obrira.kuke.core.utils.GpsUtils;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.rest.HttpService;
import com.obrira.kuke.ui.dashboard.ImageCacheManager;
import com.obrira.kuke.update.Config;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.CardQueryResult;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * 全局 Application
 */
public class AppContext extends Application {

    /**
     * 服务器地址，取自设置 kuke.server.url，默认指向本机
     */
    public static final String SERVER_URL = System.getProperty("kuke.server.url", "http://127.0.0.1:8080/kuke");

    /**
     * Resolved once when the class loads, from the external storage root plus "/kuke"; it is only
     * a path string and nothing here creates the directory.
     */
    public static final String CACHE_DIR = Environment.getExternalStorageDirectory().getPath() + "/kuke";

    /**
     * 银行卡信息查询服务地址，取自设置 kuke.cardquery.url
     */
    public static final String CARD_QUERY_URL = System.getProperty("kuke.cardquery.url", SERVER_URL + "/cardQuery");

    public static DisplayImageOptions defaultDisplayImageOptions;

    private HttpService httpService;

    /**
     * 服务器返回的会话 Cookie，例如 JSESSIONID=xxx; Path=/kuke
     */
    private String sessionId;

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceUtil.getInstance().init(this);
        ImageCacheManager.init(this);
        ChatHelper.getInstance().init(this);
        // 更新地址取自设置 kuke.update.url，默认指向本机服务器
        Config.downPath = System.getProperty("kuke.update.url", SERVER_URL + "/apk/");

        defaultDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading_course)
                .showImageOnFail(R.drawable.img_load_fail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The global ImageLoader must be initialized before any display call; the options built
        // above become its default for every display that passes none.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultDisplayImageOptions)
                .build());
    }

    /**
     * Synchronized lazy creation: the first caller builds the service and later callers share it,
     * so every HttpService call goes through one SessionClient and sees the same cookie. Dates go
     * through DateTypeAdapter, written as milliseconds and read from milliseconds or date text.
     */
    public synchronized HttpService getHttpService() {
        if (httpService == null) {
            httpService = new RestAdapter.Builder()
                    .setEndpoint(SERVER_URL)
                    .setClient(new SessionClient())
                    .setConverter(new GsonConverter(new GsonBuilder()
                            .registerTypeAdapter(Date.class, new DateTypeAdapter()).create()))
                    .build()
                    .create(HttpService.class);
        }
        return httpService;
    }

    private interface CardQueryService {
        @GET("/query.do")
        void query(@Query("cardCode") String cardCode, Callback<CardQueryResult> callback);
    }

    /**
     * 查询银行卡所属银行及卡种
     */
    public void queryCardInfo(String cardCode, Callback<CardQueryResult> callback) {
        // A new adapter is built on each call and SessionClient is not used, so the stored session
        // cookie is not sent; the request is GET CARD_QUERY_URL + "/query.do?cardCode=..." with
        // the result delivered to callback.
        new RestAdapter.Builder().setEndpoint(CARD_QUERY_URL).build()
                .create(CardQueryService.class).query(cardCode, callback);
    }

    /**
     * HTTP client that keeps the server's session cookie. HttpURLConnection also sends POSTs
     * without a body, which several HttpService calls are.
     */
    private class SessionClient extends UrlConnectionClient {
        @Override
        public Response execute(retrofit.client.Request request) throws IOException {
            List<Header> headers = new ArrayList<Header>(request.getHeaders());
            if (sessionId != null) {
                // Only the part before the first semicolon is sent: a stored "JSESSIONID=abc;
                // Path=/kuke" goes out as "Cookie: JSESSIONID=abc". Until a Set-Cookie arrives, no
                // Cookie header is added.
                headers.add(new Header("Cookie", sessionId.split(";")[0]));
            }
            Response response = super.execute(new retrofit.client.Request(request.getMethod(), request.getUrl(), headers, request.getBody()));
            // Each Set-Cookie header overwrites sessionId, so when several arrive the last one
            // listed is kept; responses without one leave the old value.
            for (Header header : response.getHeaders()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                    sessionId = header.getValue();
                }
            }
            return response;
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * For customerId 1024 this gives SERVER_URL + "/mobile/getCustomerFace.do?customerId=1024";
     * ChatHelper stores this string as a peer's cached avatar.
     */
    public static String getCustomerFacePath(int customerId) {
        return SERVER_URL + "/mobile/getCustomerFace.do?customerId=" + customerId;
    }

    public void showToastShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastShort(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void showToastLong(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * 控制对话框点击按钮后是否关闭：false 保持打开，true 允许关闭
     */
    public static void cheatSystem(DialogInterface dialog, boolean close) {
        try {
            // Writes the private mShowing field of android.app.Dialog by reflection. If the
            // argument is not such a Dialog, or the field can't be found or set, the exception is
            // only printed and the dialog is left as it was.
            Field field = android.app.Dialog.class.getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, close);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean checkNetwork(boolean showTip) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && showTip) {
            showToastShort("网络不可用，请检查网络设置");
        }
        return connected;
    }

    public boolean checkCamera() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public void callUp(String mobile) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call;
        // NEW_TASK is needed because this starts from the Application context, not an Activity.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 两个用户之间的距离（米）
     */
    public double calcDistance(Customer self, Customer other) {
        return GpsUtils.gps2m(self.getLat(), self.getLng(), other.getLat(), other.getLng());
    }

    public static String formatDistance(double distance) {
        // Below 1000 the meters are truncated, so 999.9 gives "999m"; from 1000 up it is
        // kilometers to one decimal, so 1234 gives "1.2km".
        if (distance < 1000) {
            return (int) distance + "m";
        }
        return String.format("%.1fkm", distance / 1000);
    }

    /**
     * 秒数格式化为 时:分:秒
     */
    public static String formatMiss(int seconds) {
        // 3725 seconds gives "01:02:05"; hours are not wrapped at 24, so 90000 gives "25:00:00".
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
