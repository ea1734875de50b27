/*
 * Records page-view lines.
 */
package com.galmera.gameplus.utils;

import com.galmera.gameplus.utils.log.Log;

public class GalmeRaLogUtil {

    /**
     * Writes one info line tagged pvlog; a null argument appears as the text null.
     */
    public static void pageUiLog(String pageName, String path) {
        Log.info("pvlog", "page: " + pageName + ", path: " + path);
    }
}
