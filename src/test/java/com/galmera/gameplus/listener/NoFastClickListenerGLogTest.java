/*
 * Checks NoFastClickListenerGLog on a plain view. Of two clicks in a row, only the first reaches
 * onNoFastClick. A click after a 600 ms SystemClock sleep passes again. The two passed clicks
 * leave two "pvlog" entries, and the message is built from the content description, so "login-pwd"
 * gives page login and path login-pwd.
 */
package com.galmera.gameplus.listener;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoFastClickListenerGLogTest {

    @Test
    public void dropsAClickWithinTheIntervalAndLogsThePageOfTheDescription() {
        List<View> clicks = new ArrayList<>();
        View view = new View(RuntimeEnvironment.getApplication());
        view.setContentDescription("login-pwd");
        view.setOnClickListener(new NoFastClickListenerGLog() {
            @Override
            public void onNoFastClick(View v) {
                clicks.add(v);
            }
        });
        view.performClick();
        view.performClick();
        assertEquals(1, clicks.size());
        // 600 ms is past the drop interval, so the third click counts again.
        SystemClock.sleep(600);
        view.performClick();
        assertEquals(2, clicks.size());
        assertEquals(2, ShadowLog.getLogsForTag("pvlog").size());
        assertEquals("page: login, path: login-pwd", ShadowLog.getLogsForTag("pvlog").get(0).msg);
    }
}
