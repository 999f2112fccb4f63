package com.obrira.kuke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.obrira.kuke.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.concurrent.Callable;

import kukeserver.KukeServer;

/**
 * Runs each test against the replacement server at AppContext.SERVER_URL, freshly loaded from its data file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class KukeTestBase {

    private static KukeServer server;

    @Before
    public void startServer() throws Exception {
        synchronized (KukeTestBase.class) {
            if (server == null) {
                server = KukeServer.start(URI.create(AppContext.SERVER_URL).getPort());
            }
        }
        server.reset();
    }

    /** Idles the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the activity starts another one and returns that intent. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Sets the device position that the location stand-in reports. */
    public static void setPosition(double lat, double lng) {
        AMapLocation here = new AMapLocation("gps");
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setProvince("北京市");
        here.setCity("北京市");
        LocationManagerProxy.setCurrentLocation(here);
    }

    /** Logs in through the launcher's login screen and returns the intent of the screen that follows (the dashboard). */
    public static Intent loginAs(String userName, String password) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etUserName)).setText(userName);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return nextStarted(login);
    }

    /** Lets running background work finish and delivers what it posted. */
    public static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
