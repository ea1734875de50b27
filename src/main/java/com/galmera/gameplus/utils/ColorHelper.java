/*
 * Reads a colour resource.
 */
package com.galmera.gameplus.utils;

import android.content.Context;

public class ColorHelper {

    /**
     * Returns the packed colour int, looked up through the context's Resources.
     */
    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }
}
