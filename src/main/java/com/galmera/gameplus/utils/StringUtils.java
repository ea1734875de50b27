/*
 * String checks: empty is null or "", null is also blank or the text "null".
 */
package com.galmera.gameplus.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNull(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }
}
