/*
 * The guest upgrade flow: a phone and its SMS code turn the guest into an account. It shares the
 * session of the flow it replaces and reports the end, done or cancelled, through its Callback;
 * the LoginConfirm it is given gets the upgraded account.
 */
package com.galmera.gameplus.login.model;

import android.content.Context;

import com.galmera.gameplus.login.LoginContext;

import java.util.Map;

public class GuestManager extends LoginManager {

    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_CANCEL = 1;

    private final String guestId;
    protected final Callback callback;

    public GuestManager(LoginContext loginContext, String guestId, LoginConfirm confirm, Callback callback) {
        this.loginContext = loginContext;
        this.guestId = guestId;
        this.confirm = confirm;
        this.callback = callback;
    }

    @Override
    public String getGuestId() {
        return guestId;
    }

    @Override
    public void doClickGuestUpgrade(StatusCallback callback) {
        showPage(StatusCallback.SMS_LOGIN, callback);
    }

    @Override
    public void doSmsLogin(Object activity, Context context, String phoneNum, String areaCode, String code, final StatusCallback statusCallback) {
        request(context, "login", params("type", "upgrade", "guestId", guestId, "phone", phoneNum, "areaCode", areaCode, "code", code), new LoginConfirm() {
            @Override
            public void confirm(int code, String message, Map<String, String> data) {
                confirm.confirm(code, message, data);
                statusCallback.callback(StatusCallback.OK, message, data);
            }
        }, null, null, statusCallback);
    }

    @Override
    public void doClickConfirmGuestUpgradeFinish(Context context, StatusCallback cb) {
        callback.callback(TYPE_SUCCESS, loginContext, cb);
    }

    @Override
    public void doCancel(LoginConfirm confirm, StatusCallback cb) {
        callback.callback(TYPE_CANCEL, loginContext, cb);
    }

    @Override
    public void doBack(StatusCallback cb) {
        doCancel(confirm, cb);
    }

    public interface Callback {
        void callback(int type, LoginContext loginContext, StatusCallback cb);
    }
}
