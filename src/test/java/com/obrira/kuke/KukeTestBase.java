package com.obrira.kuke;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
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

    /** Lets running background work finish and delivers what it posted. */
    public static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
