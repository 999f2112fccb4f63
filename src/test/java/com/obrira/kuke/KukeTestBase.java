package com.obrira.kuke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.easemob.chat.EMChatManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obrira.kuke.ui.login.LoginActivity;
import com.obrira.kuke.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import de.greenrobot.event.EventBus;
import kukeserver.KukeServer;
import kukeserver.State;
import net.sourceforge.simcpux.WXPayUtils;

/**
 * Runs each test against the replacement server at AppContext.SERVER_URL, freshly loaded from its data file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class KukeTestBase {

    private static KukeServer server;

    /** Stops this sandbox's server; kept in the system properties, which all Robolectric sandboxes share. */
    private static Runnable stopper;

    @Before
    public void startServer() throws Exception {
        synchronized (System.class) {
            // Tests with another configuration run in another sandbox, with their own copy of this class:
            // the one that runs now stops the other's server and serves the port itself.
            Object running = System.getProperties().get("kuke.test.server");
            if (server == null || running != stopper) {
                if (running instanceof Runnable) {
                    ((Runnable) running).run();
                }
                server = KukeServer.start(URI.create(AppContext.SERVER_URL).getPort());
                final KukeServer started = server;
                stopper = new Runnable() {
                    @Override
                    public void run() {
                        started.stop();
                    }
                };
                System.getProperties().put("kuke.test.server", stopper);
            }
        }
        server.reset();
        // a fresh event bus: activities of earlier tests stay subscribed to the old one
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // the stand-ins' state, which test code alone sets
        EMChatManager.reset();
        WXAPIFactory.installed = false;
        WXAPIFactory.lastReq = null;
        WXAPIFactory.account = null;
        WXAPIFactory.agrees = true;
        PayTask.paid = false;
        WXPayUtils.paid = false;
    }

    /** The replacement server's state, for checks and for changes made elsewhere (another device, the provider). */
    public static State state() throws Exception {
        Method state = KukeServer.class.getDeclaredMethod("state");
        state.setAccessible(true);
        return (State) state.invoke(server());
    }

    /** A field of the server's state. */
    public static Object stateField(String name) throws Exception {
        Field f = State.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(state());
    }

    /** The running replacement server, e.g. to read what it stands in for (SMS codes, stored files). */
    public static KukeServer server() {
        return server;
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
        // as 退出登录 does, so that a second login in one test doesn't auto-login the first user
        PreferenceUtil.getInstance().setAutoLogin(false);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etUserName)).setText(userName);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return nextStarted(login);
    }

    /**
     * Lets running background work finish and delivers what it posted: at least 300 ms, and on until the
     * replacement server has answered everything and been quiet for 200 ms (2 s at the most).
     */
    public static void settle() throws Exception {
        Field poolField = KukeServer.class.getDeclaredField("pool");
        poolField.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) poolField.get(server);
        long start = System.currentTimeMillis();
        long quietSince = start;
        long answered = pool.getCompletedTaskCount();
        while (true) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            long now = System.currentTimeMillis();
            if (pool.getActiveCount() > 0 || pool.getCompletedTaskCount() != answered) {
                answered = pool.getCompletedTaskCount();
                quietSince = now;
            }
            if (now - start >= 300 && now - quietSince >= 200 || now - start >= 2000) return;
        }
    }
}
