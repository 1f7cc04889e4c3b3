package com.ixrorel.app;

import com.ixrorel.server.Server;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/**
 * Base of the app's tests: one server stand-in on a free port for the whole run, named by the setting that the
 * Application reads; helpers that let the main looper run while the app's background work answers.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    protected static final Server SERVER = Server.start(0);

    /** Runs in the sandbox before Android creates the Application, which reads the setting. */
    @BeforeClass
    public static void pointTheAppAtTheServer() {
        System.setProperty(IxrorelApplication.SERVER_PROPERTY, "127.0.0.1:" + SERVER.getPort());
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /** Lets the main looper and the app's background threads run for a while. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }
}
