/*
 * The one controller behind the login dialog. It owns the LoginDispatcher, routes the pages'
 * calls to it, shows the page each status asks for, toasts messages, and hands the final result
 * to the dialog's LoginCallback.
 */
package com.galmera.gameplus.login;

import android.app.Activity;
import android.content.Context;

import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.callback.LoginCallback;
import com.galmera.gameplus.login.model.CheckCodeCallback;
import com.galmera.gameplus.login.model.LoginConfirm;
import com.galmera.gameplus.login.model.RiskCtrlInterface;
import com.galmera.gameplus.login.model.StatusCallback;
import com.galmera.gameplus.login.ui.LoginView;
import com.galmera.gameplus.login.ui.QuickLoginView;
import com.galmera.gameplus.login.ui.SmsLoginView;
import com.galmera.gameplus.utils.StringUtils;
import com.galmera.gameplus.utils.ToastUtil;
import com.galmera.gameplus.utils.log.Log;

import java.util.Map;

/**
 * Lazily created singleton. doStart must run before the other calls, because it stores the
 * activity, dialog and callback that the status handler and confirm use.
 */
public class LoginController {

    private static final String TAG = "LoginController";
    private static LoginController instance;

    /**
     * The dispatcher lives as long as the singleton and is re-initialised with the activity on
     * each doStart.
     */
    private final LoginDispatcher dispatcher = new LoginDispatcher();
    private Activity activity;
    private LoginDialog loginDialog;
    private LoginCallback loginCallback;
    private LoginView currentView;

    public static synchronized LoginController getInstance() {
        if (instance == null) {
            instance = new LoginController();
        }
        return instance;
    }

    /**
     * Forwards every final result, success or cancel, to the callback given in the latest doStart.
     */
    private final LoginConfirm confirm = new LoginConfirm() {
        @Override
        public void confirm(int code, String message, Map<String, String> data) {
            Log.debug(TAG, "confirm " + code + " " + message);
            loginCallback.callback(code, message, data);
        }
    };

    /**
     * Turns dispatcher statuses into UI. Page statuses build a fresh view, and the quick page
     * reloads the saved accounts each time. CLOSE dismisses the dialog, and OK, FAIL and SMS_SENT
     * only toast a non-empty message; other statuses are ignored here.
     */
    private final StatusCallback status = new StatusCallback() {
        @Override
        public void callback(int status, String message, Map<String, String> data) {
            Log.debug(TAG, "status " + status + " " + message);
            switch (status) {
                case QUICK_LOGIN:
                    showView(new QuickLoginView(LoginData.getQuickLogin(activity)));
                    break;
                case SMS_LOGIN:
                    showView(new SmsLoginView());
                    break;
                case CLOSE:
                    loginDialog.dismiss();
                    break;
                case OK:
                case FAIL:
                case SMS_SENT:
                    if (!StringUtils.isEmpty(message)) {
                        ToastUtil.showMessage(activity, message);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Remembers the view for doCancel before initialising it against the activity and dialog and
     * showing it.
     */
    private void showView(LoginView view) {
        currentView = view;
        view.init(activity, loginDialog);
        view.show();
    }

    public void doStart(Activity activity, LoginDialog loginDialog, LoginCallback callback) {
        this.activity = activity;
        this.loginDialog = loginDialog;
        this.loginCallback = callback;
        dispatcher.init(activity);
        dispatcher.doStart(confirm, status);
    }

    /**
     * Delegates the back key to the current page, so a status must already have shown a page.
     */
    public void doCancel() {
        currentView.onClickAndroidBack();
    }

    public void doClose() {
        dispatcher.doClose(confirm, status);
    }

    public void doBack() {
        dispatcher.doBack(status);
    }

    public void doQuickLoginOther() {
        dispatcher.doOtherLogin(status);
    }

    public void doQuickLoginRemove(Context context, String id) {
        dispatcher.doQuickLoginRemove(context, id, status);
    }

    public void doQuickLogin(Object view, Context context, String userId, boolean isGuest, QuickLoginView.QuickLoginCallback callback) {
        dispatcher.doQuickLogin(view, context, userId, isGuest, confirm, callback, status);
    }

    public void doClickSendSms(Object view, Context context, RiskCtrlInterface riskCtrl, String phone) {
        // SMS codes from this page are always requested with the type "sms_login" and without
        // phone binding.
        dispatcher.doClickSendSms(view, context, riskCtrl, phone, "sms_login", false, status);
    }

    public void doSmsLogin(Object view, Context context, String phone, String code) {
        // The area code is fixed to "86" here, so the page supplies only the phone and the code.
        dispatcher.doSmsLogin(view, context, phone, "86", code, status);
    }

    public void doCheckCodeVerify(Object view, final Context context, int handleType, String checkCodeGuid, String checkCode, String phone, String type, boolean isBindPhone,
                                  final CheckCodeCallback checkCodeCallback, final ErrorCallback errorCallback, final boolean isOnlySmsPage) {
        // Wraps the result. Null data counts as no usable answer and goes to errorCallback with
        // -1. Otherwise OK becomes code 0 and anything else 1, with the next check's guid and url
        // taken from the data (null when absent).
        dispatcher.doCheckCodeVerify(view, context, handleType, checkCodeGuid, checkCode, phone, type, isBindPhone, new StatusCallback() {
            @Override
            public void callback(int status, String message, Map<String, String> data) {
                if (data == null) {
                    errorCallback.callback(-1, message);
                    return;
                }
                // The success message is toasted only when the check came from the SMS-only page.
                if (status == OK && isOnlySmsPage) {
                    ToastUtil.showMessage(context, message);
                }
                checkCodeCallback.callback(status == OK ? 0 : 1, message, data.get("checkCodeGuid"), data.get("checkCodeUrl"));
            }
        }, false);
    }
}
