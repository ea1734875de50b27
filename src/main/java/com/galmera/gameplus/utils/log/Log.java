/*
 * Log lines of the SDK, over android.util.Log.
 */
package com.galmera.gameplus.utils.log;

public class Log {

    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
