package com.obrira.kuke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.easemob.chat.EMChatManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.ui.login.LoginActivity;
import com.obrira.kuke.utils.PreferenceUtil;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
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

    /**
     * Ends what the test left running, so that none of it reaches into the next test: lets the answers in flight
     * arrive, then closes every activity still open (their own onDestroy cancels countdowns and listeners), then lets
     * what closing started finish.
     */
    @After
    public void endOpenWork() throws Exception {
        settle();
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity a : monitor.getActivitiesInStage(Stage.RESUMED)) instrumentation.callActivityOnPause(a);
        for (Stage stage : new Stage[]{Stage.PAUSED, Stage.STARTED, Stage.RESTARTED})
            for (Activity a : monitor.getActivitiesInStage(stage)) instrumentation.callActivityOnStop(a);
        for (Stage stage : new Stage[]{Stage.CREATED, Stage.STOPPED})
            for (Activity a : monitor.getActivitiesInStage(stage)) instrumentation.callActivityOnDestroy(a);
        settle();
    }

    /** The replacement server's state, for checks and for changes made elsewhere (another device, the provider). */
    public static State state() throws Exception {
        Method state = KukeServer.class.getDeclaredMethod("state");
        state.setAccessible(true);
        return (State) state.invoke(server());
    }

    /** A field of the server's state. */
    public static Object stateField(String name) throws Exception {
        return field(State.class, name, state());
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

    /**
     * The user stands at (lat, lng) and the account was last seen there too, so that the map's first query (from the
     * account) and the one after the location fix agree, whichever answer comes last.
     */
    public static void standAt(String user, double lat, double lng) throws Exception {
        setPosition(lat, lng);
        Customer me = state().customerByName(user);
        me.setLat(lat);
        me.setLng(lng);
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
     * replacement server has answered everything and the app's background tasks are done, quiet for 200 ms
     * (2 s at the most).
     */
    public static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field(KukeServer.class, "pool", server);
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) field(JupiterAsyncTask.class, "EXECUTOR", null);
        long start = System.currentTimeMillis();
        long quietSince = start;
        long answered = pool.getCompletedTaskCount();
        while (true) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            long now = System.currentTimeMillis();
            if (pool.getActiveCount() > 0 || tasks.getActiveCount() > 0 || pool.getCompletedTaskCount() != answered) {
                answered = pool.getCompletedTaskCount();
                quietSince = now;
            }
            if (now - start >= 300 && now - quietSince >= 200 || now - start >= 2000) return;
        }
    }

    private static Object field(Class<?> c, String name, Object of) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }
}
