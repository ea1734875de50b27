/*
 * One progress dialog at a time, shown while a page loads.
 */
package com.galmera.gameplus.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Keeps at most one progress dialog in a static field. showUI does nothing while that dialog is
 * showing, and hideUI dismisses it and clears the field, so the next showUI creates a new one.
 */
public class WaitingDialog {

    private static ProgressDialog dialog;

    public static void showUI(Context context, int styleId) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ProgressDialog(context, styleId);
        dialog.setMessage("加载中...");
        dialog.show();
    }

    public static void hideUI(Context context) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
