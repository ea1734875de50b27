/*
 * A dialog of the SDK; each names the page it shows.
 */
package com.galmera.gameplus.dialog;

import android.app.Dialog;
import android.content.Context;

public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public abstract String getPageName();
}
