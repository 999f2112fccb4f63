/*
 * Robolectric tests of the expert's service-timer screen, run against the test server and checked
 * against its order records. They cover pause and resume requests passing between the expert's and
 * the customer's timer screens, starting a service by scanning the customer's order QR code, and
 * ending the timer, which hands the order to the finish screen. Both accounts share one app
 * process, so switchTo changes the logged-in user, while onOtherPhone makes HTTP calls in a
 * separate server session to stand in for the other device. scan plays the camera, the capture
 * screen and the confirmation in order, so the host gets the result a real scan would give.
 */
package com.obrira.kuke.ui.mine.order.expert;

import static com.obrira.kuke.ui.mine.order.expert.ExpertOrdersActivityTest.order;
import static com.obrira.kuke.ui.mine.skill.SkillsActivityTest.confirmDialog;
import static com.obrira.kuke.ui.mine.skill.SkillsActivityTest.waitFinish;
import static com.obrira.kuke.ui.mine.skill.SkillsActivityTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.core.zxing.MipcaActivityCapture;
import com.obrira.kuke.entity.Message;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.OrderState;
import com.obrira.kuke.entity.meta.ServiceTimeType;
import com.obrira.kuke.sqlite.MessageDao;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.obrira.kuke.ui.mine.order.TimeActivity;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.utils.QRUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * NATIVE graphics mode gives real bitmap pixels, which the QR drawing, the JPEG compression and
 * the capture screen's decoding in scan depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpertTimeActivityTest extends KukeTestBase {

    /** The system's media provider: starting the camera has it scan the picture file (its answer: the file itself). */
    public static class Media extends ContentProvider {
        /**
         * The method name is ignored: arg is read as a file path and returned as a file Uri under
         * EXTRA_STREAM, so the capture screen gets back the very file the camera wrote.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * onCreate must return true for the provider to load; the query, insert, update, delete
         * and type methods are never exercised and answer null or 0.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Sets FEATURE_CAMERA_ANY on the shadow package manager; the dashboard checks it before
     * opening the scanner, as the no-camera step of startServiceByScanningQrCode shows.
     */
    private static void camera(boolean present) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, present);
    }

    /**
     * The scan the host started: the camera photographs the customer's QR code of billCode (drawn as
     * the app draws it), the capture screen decodes it, the host gets its answer and confirms.
     */
    static void scan(Activity host, Intent scanIntent, String billCode) throws Exception {
        // Registers the Media stub under the system media authority, so the capture screen's calls
        // into the media store are answered by Media and not by an empty provider.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        // The capture screen is built from the intent the host started; setup() runs it up to
        // resume, by which point it has already launched the camera intent checked next.
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scanIntent).setup().get();
        Intent camera = shadowOf(capture).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written to the path the capture screen named in EXTRA_OUTPUT, which is
        // where a real camera app would save it.
        FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The QR image of billCode comes from the app's own QRUtils and is saved as a JPEG at
        // quality 95, leaving enough detail for the capture screen to decode it back.
        QRUtils.createQRImage(billCode).compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        // RESULT_OK goes back with null data because the picture travels through the file, not
        // through the result intent.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
        waitFinish(capture);
        // Capture's result code and intent are forwarded to the host as the result for scanIntent,
        // which is what Android would deliver when capture finishes.
        shadowOf(host).receiveResult(scanIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // The host confirms with a platform AlertDialog, which is why ShadowAlertDialog finds it;
        // the positive button is what actually starts billing.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("服务计费即将开始。"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Logs in on "the other device": the shared process switches user (no auto-login of the last one). */
    private static void switchTo(String user, String password) throws Exception {
        PreferenceUtil.getInstance().setAutoLogin(false);
        loginAs(user, password);
    }

    /** The other side's phone: logs in there and makes the call (path and query under /mobile/) in that session. */
    private static void onOtherPhone(String user, String password, String call) throws Exception {
        // setDoOutput makes this a POST of the form-encoded credentials; nothing is sent until the
        // response header is read below.
        HttpURLConnection login = (HttpURLConnection) new URL(AppContext.SERVER_URL + "/mobile/login.do").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write(("customerName=" + user + "&password=" + password).getBytes("UTF-8"));
        // Keeps only the cookie pair before the first ';', e.g. "name=value; Path=/" becomes
        // "name=value". A response without Set-Cookie gives null here and fails the test.
        String session = login.getHeaderField("Set-Cookie").split(";")[0];
        // The second request carries that session cookie, so the server runs it as the user who
        // just logged in, separately from the session the app holds.
        HttpURLConnection c = (HttpURLConnection) new URL(AppContext.SERVER_URL + "/mobile/" + call).openConnection();
        c.setRequestProperty("Cookie", session);
        // The "\\A" delimiter makes next() return the whole body as one token; an empty body
        // throws instead of passing.
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("SUCCESS"));
    }

    /** O5/E3: each side's timer requests reach the other phone, whose open timer screen follows them. */
    @Test
    public void timerRequestsReachTheOtherSide() throws Exception {
        // lilei resumes order 3 and asks hanmeimei to pause
        loginAs("lilei", "123456");
        // The customer's screen opens on order 3 while its timer is stopped. The first click below
        // starts the timer, and the second asks the expert to pause.
        ActivityController<TimeActivity> customer = Robolectric.buildActivity(TimeActivity.class,
                TimeActivity.generateIntent(RuntimeEnvironment.getApplication(), order(3))).setup();
        TextView customerDes = (TextView) customer.get().findViewById(R.id.tvTimerDes);
        waitText(customerDes, "点击开始计时");
        customer.get().findViewById(R.id.btnTimer).performClick();
        waitText(customerDes, "点击申请暂停计时");
        customer.get().findViewById(R.id.btnTimer).performClick();
        // settle() lets the pause request reach the server before the customer screen is torn down
        // and the user changes.
        settle();
        customer.pause().stop().destroy();

        // hanmeimei's phone has the request; she pauses there
        switchTo("hanmeimei", "654321");
        settle();
        // Messages are sorted on sendTime and the last entry is taken as the newest, so the pause
        // request must be the latest message received at login.
        List<Message> inbox = new MessageDao(RuntimeEnvironment.getApplication()).queryForAll("sendTime", true);
        assertEquals("暂停计时申请", inbox.get(inbox.size() - 1).getMessageTitle());
        ActivityController<ExpertTimeActivity> expert = Robolectric.buildActivity(ExpertTimeActivity.class,
                ExpertTimeActivity.generateIntent(RuntimeEnvironment.getApplication(), order(3))).setup();
        TextView des = (TextView) expert.get().findViewById(R.id.tvTimerDes);
        waitText(des, "点击暂停计时");
        expert.get().findViewById(R.id.btnTimer).performClick();
        waitText(des, "点击申请开始计时");

        // lilei resumes on her phone: hanmeimei's open screen runs again
        onOtherPhone("lilei", "123456", "startOrderTimer.do?customerId=1&orderId=3");
        waitText(des, "点击暂停计时");
        expert.pause().stop().destroy();

        // and the other way round: hanmeimei pauses on her phone, lilei's open screen stops
        switchTo("lilei", "123456");
        settle();
        customer = Robolectric.buildActivity(TimeActivity.class,
                TimeActivity.generateIntent(RuntimeEnvironment.getApplication(), order(3))).setup();
        customerDes = (TextView) customer.get().findViewById(R.id.tvTimerDes);
        waitText(customerDes, "点击申请暂停计时");
        settle();
        // Same idea in reverse: the server stops the timer for expertId=2, and the customer's open
        // screen has to fall back to its stopped hint.
        onOtherPhone("hanmeimei", "654321", "stopOrderTimer.do?expertId=2&orderId=3");
        waitText(customerDes, "点击开始计时");
        customer.pause().stop().destroy();
    }

    @Test
    public void startServiceByScanningQrCode() throws Exception {
        // loginAs returns the intent that login started, and the dashboard is built from it, as
        // after a real login.
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, loginAs("wangqiang", "111111")).setup();
        DashboardActivity home = dashboard.get();

        // no camera: the scanner does not open
        camera(false);
        home.findViewById(R.id.mine_menu_item_scan).performClick();
        assertEquals("当前相机不可用", ShadowToast.getTextOfLatestToast());
        // Without a camera, only the toast appears and no scanner intent is started.
        assertNull(shadowOf(home).getNextStartedActivity());

        // 扫一扫 in the drawer: lilei's order 2 starts, its timer screen opens
        camera(true);
        home.findViewById(R.id.mine_menu_item_scan).performClick();
        // The intent the drawer item started is the scan intent; the bill-code string is the QR
        // content of that order.
        scan(home, nextStarted(home), "20261109100002");
        // After confirmation the dashboard starts ExpertTimeActivity, and that intent is built
        // into a real screen to check that the timer is already running.
        ActivityController<ExpertTimeActivity> time = Robolectric.buildActivity(ExpertTimeActivity.class, nextStarted(home)).setup();
        waitText((TextView) time.get().findViewById(R.id.tvTimerDes), "点击暂停计时");
        assertEquals(OrderState.UNDER_WAY, order(2).getOrderState());
        assertEquals(ServiceTimeType.START_SERVICE_TIME, order(2).getServiceTimeType());

        // the screen of an order waiting to be handled: 扫码开始服务 starts zhaoli's order 13 and closes
        ActivityController<ExpertTimeActivity> waiting = Robolectric.buildActivity(ExpertTimeActivity.class,
                ExpertTimeActivity.generateIntent(home, order(13))).setup();
        assertEquals("等待开始服务", waiting.get().getSupportActionBar().getTitle().toString());
        waiting.get().findViewById(R.id.btnStartScan).performClick();
        scan(waiting.get(), nextStarted(waiting.get()), "20261208100013");
        // Here the screen closes itself after the scan instead of showing the timer, and the order
        // on the server is under way.
        waitFinish(waiting.get());
        assertEquals(OrderState.UNDER_WAY, order(13).getOrderState());
        // The screens are closed newest first, the reverse of the order they were opened in.
        for (ActivityController<?> c : Arrays.asList(waiting, time, dashboard)) c.pause().stop().destroy();
    }

    @Test
    public void timeTheService() throws Exception {
        loginAs("hanmeimei", "654321");
        // lilei's order 3, paused, as the expert's order list hands it over
        ActivityController<ExpertTimeActivity> expert = Robolectric.buildActivity(ExpertTimeActivity.class,
                ExpertTimeActivity.generateIntent(RuntimeEnvironment.getApplication(), order(3))).setup();
        ExpertTimeActivity time = expert.get();
        TextView des = (TextView) time.findViewById(R.id.tvTimerDes);
        waitText(des, "点击申请开始计时");
        // The timer button shows the stored total: getTotalTime is in milliseconds, so for example
        // 3,600,000 becomes 3600 seconds before formatMiss formats it.
        assertEquals(AppContext.formatMiss((int) (order(3).getTotalTime() / 1000)), ((TextView) time.findViewById(R.id.btnTimer)).getText().toString());

        // ask the customer to resume: nothing runs until lilei accepts on her timer screen
        time.findViewById(R.id.btnTimer).performClick();
        // The request only asks the customer to resume, so the service time type stays
        // PAUSE_SERVICE_TIME until the customer accepts.
        settle();
        assertEquals("正在提交开始计时申请，请等待客户响应", ShadowToast.getTextOfLatestToast());
        assertEquals(ServiceTimeType.PAUSE_SERVICE_TIME, order(3).getServiceTimeType());
        switchTo("lilei", "123456");
        ActivityController<TimeActivity> customer = Robolectric.buildActivity(TimeActivity.class,
                TimeActivity.generateIntent(RuntimeEnvironment.getApplication(), order(3))).setup();
        TextView customerDes = (TextView) customer.get().findViewById(R.id.tvTimerDes);
        waitText(customerDes, "点击开始计时");
        // The customer's click accepts the request, and the expert's screen, still open in the
        // same process, flips to its running hint.
        customer.get().findViewById(R.id.btnTimer).performClick();
        waitText(des, "点击暂停计时");
        assertEquals(ServiceTimeType.START_SERVICE_TIME, order(3).getServiceTimeType());

        // pause: both screens stop (once the message that came at login has refreshed them)
        switchTo("hanmeimei", "654321");
        settle();
        // Only the expert's screen is clicked, yet both hints are awaited, because the pause must
        // reach the customer's screen too.
        time.findViewById(R.id.btnTimer).performClick();
        waitText(des, "点击申请开始计时");
        waitText(customerDes, "点击开始计时");
        assertEquals(ServiceTimeType.PAUSE_SERVICE_TIME, order(3).getServiceTimeType());

        // end: confirmed first (cancelling keeps the service going)
        time.findViewById(R.id.btnFinishTime).performClick();
        // confirmDialog finds a support-library dialog, which ShadowAlertDialog, used in scan,
        // would not return.
        android.support.v7.app.AlertDialog ask = confirmDialog(time);
        assertEquals("服务结束计时，请确认！", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Cancelling sends nothing, so after settle() the order is still UNDER_WAY.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(OrderState.UNDER_WAY, order(3).getOrderState());
        time.findViewById(R.id.btnFinishTime).performClick();
        confirmDialog(time).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts FinishServiceActivity with order 3 under EXTRA_ORDER_BILL, closes the
        // timer screen and moves the order to EXPERT_WRITE_REPORT.
        Intent finish = nextStarted(time);
        assertEquals(FinishServiceActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals(3, ((OrderView) finish.getSerializableExtra(FinishServiceActivity.EXTRA_ORDER_BILL)).getOrderId());
        assertTrue(time.isFinishing());
        assertEquals(OrderState.EXPERT_WRITE_REPORT, order(3).getOrderState());
        customer.pause().stop().destroy();
        expert.pause().stop().destroy();
    }
}
