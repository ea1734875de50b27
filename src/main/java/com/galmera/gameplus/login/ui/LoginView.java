/*
 * A page of the login dialog: init gives it the Activity and the dialog, show puts it in the
 * dialog. The back key goes back by default.
 */
package com.galmera.gameplus.login.ui;

import android.app.Activity;

import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.login.LoginDialog;
import com.galmera.gameplus.utils.log.Log;

import java.lang.ref.WeakReference;

public abstract class LoginView {

    protected WeakReference<Activity> ctx;
    protected LoginDialog loginDialog;

    public void init(Activity context, LoginDialog loginDialog) {
        this.ctx = new WeakReference<>(context);
        this.loginDialog = loginDialog;
    }

    public void show() {
        Log.debug("LoginView", "show " + getPageName());
    }

    public void onClickAndroidBack() {
        LoginController.getInstance().doBack();
    }

    public abstract String getPageName();
}
