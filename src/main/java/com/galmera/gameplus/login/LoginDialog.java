/*
 * Login dialog that hands the login flow to LoginController and wraps the caller's LoginCallback.
 * When Config.LOGIN_LIMIT_ENABLE is "1", the wrapper queries the server for limit data before
 * passing the login result on, and it may show a notice first. The dialog is always closed before
 * the caller is called back. Back key presses are routed to the controller's cancel rather than
 * closing the dialog directly.
 */
package com.galmera.gameplus.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.galmera.gameplus.callback.HttpDefaultCallback;
import com.galmera.gameplus.callback.LoginCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.dialog.BaseDialog;
import com.galmera.gameplus.dialog.CommonDialog;
import com.galmera.gameplus.impl.ServerApi;
import com.galmera.gameplus.impl.object.LimitDataResponse;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.log.Log;

import java.util.Map;

public class LoginDialog extends BaseDialog {

    private static final String TAG = "LoginDialog";

    public LoginDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The wrapper drops the result without closing the dialog when act or callback is null.
     * Otherwise it always closes the dialog before forwarding code, message and data unchanged.
     */
    private LoginCallback getLoginCallback(Activity act, LoginCallback callback) {
        return new LoginCallback() {
            @Override
            public void callback(int code, String message, Map<String, String> data) {
                if (act == null) {
                    return;
                }
                if (callback == null) {
                    return;
                }

                if (Config.LOGIN_LIMIT_ENABLE.equals("1")) {
                    // The limit request is made with the wrapper itself as its first argument.
                    // limitCode and limitMessage are ignored; only the returned model decides the
                    // branch.
                    ServerApi.getLimitData(this, act, new HttpDefaultCallback<LimitDataResponse>() {
                        @Override
                        public void callback(int limitCode, String limitMessage, LimitDataResponse model) {
                            if (model != null && model.getIsLimit() == 1) {
                                // Calling LoginDialog.super.dismiss() skips this class's dismiss
                                // override, so these closes are not logged.
                                LoginDialog.super.dismiss();
                                new CommonDialog.Builder(act).setDescribe1(model.getLimitMsg()).setConfirmStr("确定").setConfirmOnClickListener(new CommonDialog.OnClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, View view) {
                                        dialog.cancel();
                                        // When limited, the login result is never forwarded.
                                        // Confirming clears the "gl_autokey" preference and shows
                                        // this dialog again so the user can log in once more.
                                        SharedPreferencesUtil.setSharedPreferences(act, "gl_autokey", "");
                                        LoginDialog.this.show();
                                    }
                                }).create().show();
                            } else if (model == null || model.getLimitMsg() == null || model.getLimitMsg().isEmpty()) {
                                LoginDialog.super.dismiss();
                                callback.callback(code, message, data);
                            } else {
                                // The account is not limited but there is a message: the notice is
                                // shown, and the caller only gets the result after pressing
                                // confirm.
                                LoginDialog.super.dismiss();
                                new CommonDialog.Builder(act).setDescribe1(model.getLimitMsg()).setConfirmStr("进入游戏").setConfirmOnClickListener(new CommonDialog.OnClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, View view) {
                                        dialog.cancel();
                                        callback.callback(code, message, data);
                                    }
                                }).create().show();
                            }
                        }
                    });
                } else {
                    // With the limit check turned off, the wrapper behaves as a plain pass-through
                    // that closes the dialog first.
                    LoginDialog.super.dismiss();
                    callback.callback(code, message, data);
                }
            }
        };
    }

    @Override
    public void cancel() {
        super.cancel();
        Log.debug(TAG, "cancel");
    }

    @Override
    public void dismiss() {
        Log.debug(TAG, "dismiss");
        super.dismiss();
    }

    public void showView(int resLayout) {
        super.setContentView(resLayout);
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Touching outside does not close the dialog; leaving is possible only through the back
        // key path below.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back is consumed here, so Dialog's default cancel is not triggered; closing is left
            // to the controller.
            LoginController.getInstance().doCancel();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onStart() {
        Log.debug(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.debug(TAG, "onStop");
        super.onStop();
    }

    /**
     * A null activity aborts before anything is shown, so the caller's callback is never invoked.
     * The dialog is shown before the controller starts, so the flow begins with the window already
     * visible.
     */
    public void show(Activity activity, LoginCallback callback) {
        if (activity == null) {
            Log.debug(TAG, "activity is null show dialog fail return");
            return;
        }
        Log.debug(TAG, "show");
        super.show();
        LoginController.getInstance().doStart(activity, this, getLoginCallback(activity, callback));
    }
}
