/*
 * Base of the tests that talk to the login server stand-in: an Activity, the stand-in on loopback
 * with Config pointed at it, and a wait for answers that come back on the main looper.
 */
package com.galmera.gameplus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.stub.LoginServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    protected LoginServer server;

    protected void start(String... accounts) throws Exception {
        server = new LoginServer(0, accounts);
        Config.SERVER_URL = server.url();
        Config.LOGIN_LIMIT_ENABLE = "0";
        Config.GUEST_ENABLE = false;
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Lets a request reach the stand-in and its answer run on the main looper. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Moves the clock past the fast-click interval, so the next click on a control counts. */
    protected static void later() {
        SystemClock.sleep(600);
    }
}
