/*
 * The payment check: it passes when the player's real name is known, else it asks for it and
 * passes once the server accepts it. A guest may upgrade inside it as in GuestManager.
 */
package com.galmera.gameplus.login.model;

import android.content.Context;

import com.galmera.gameplus.login.LoginContext;

import java.util.Map;

public class PayManager extends GuestManager {

    public PayManager(LoginContext loginContext, String guestId, LoginConfirm confirm, Callback callback) {
        super(loginContext, guestId, confirm, callback);
    }

    public void initNoInitRealInfoData(Context context) {
        this.context = context;
        loginContext.page = 0;
    }

    public void doPay(Map<String, String> realInfoData, StatusCallback enter) {
        if (realInfoData != null && !realInfoData.isEmpty()) {
            callback.callback(TYPE_SUCCESS, loginContext, enter);
        } else {
            enter.callback(StatusCallback.REAL_NAME, "", null);
        }
    }

    @Override
    public void doFillRealName(Object activity, Context context, String name, String id, boolean isLogin, final StatusCallback statusCallback) {
        super.doFillRealName(activity, context, name, id, isLogin, new StatusCallback() {
            @Override
            public void callback(int status, String message, Map<String, String> data) {
                if (status == OK) {
                    callback.callback(TYPE_SUCCESS, loginContext, statusCallback);
                } else {
                    statusCallback.callback(status, message, data);
                }
            }
        });
    }
}
