/*
 * Reads and writes the SDK's values in one preferences file.
 */
package com.galmera.gameplus.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    /**
     * Every value goes to the one private file gameplus_sdk, so a key written with any context of
     * the app is read back by all callers.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("gameplus_sdk", Context.MODE_PRIVATE);
    }

    /**
     * apply() updates memory at once and writes to disk in the background, so a read right after
     * sees the new value.
     */
    public static void setSharedPreferences(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setSharedPreferences(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * The default is returned only when the key is absent; a key stored with the other type makes
     * the getter throw ClassCastException.
     */
    public static boolean getSharedPreferencesValue(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static String getSharedPreferencesValue(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }
}
