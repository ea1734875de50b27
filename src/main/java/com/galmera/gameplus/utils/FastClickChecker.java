/*
 * Tells whether a click comes under 500 ms after the last accepted click of this instance; the
 * first click always passes.
 */
package com.galmera.gameplus.utils;

import android.os.SystemClock;

public class FastClickChecker {

    private static final long INTERVAL = 500;
    private long lastClickTime = -INTERVAL;

    public boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
