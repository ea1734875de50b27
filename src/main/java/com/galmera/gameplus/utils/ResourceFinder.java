/*
 * Looks up the SDK's resources by name in the package of the given context.
 */
package com.galmera.gameplus.utils;

import android.content.Context;

public class ResourceFinder {

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the context's
     * package, so the int getters then return 0.
     */
    private static int find(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return find(context, name, "style");
    }

    public static String getString(Context context, String name) {
        // A missing name gives id 0, which getString rejects with Resources.NotFoundException.
        return context.getString(find(context, name, "string"));
    }

    public static int getColorId(Context context, String name) {
        return find(context, name, "color");
    }

    public static int getLayoutId(Context context, String name) {
        return find(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return find(context, name, "id");
    }
}
