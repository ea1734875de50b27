/*
 * The base login flow. Each step is one request to the login server through ServerApi; a login
 * that passes is remembered in LoginData, becomes the session's data and goes to the LoginConfirm,
 * while every other step reports its status (a page, a message, close) through StatusCallback.
 */
package com.galmera.gameplus.login.model;

import android.content.Context;

import com.galmera.gameplus.callback.HttpDefaultCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.impl.ServerApi;
import com.galmera.gameplus.impl.object.LoginInfoModel;
import com.galmera.gameplus.login.LoginContext;
import com.galmera.gameplus.login.LoginData;
import com.galmera.gameplus.login.ui.QuickLoginView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the session in loginContext and the real-name pair in realInfoData; GuestManager overrides
 * single steps of it. init(Context) must come before doStart, which reads saved accounts through
 * the stored context, and doStart must come before the login steps that use the stored confirm.
 */
public class LoginManager {

    /**
     * Set by init(Context) and read by doStart, doBack and doGuestCallback; the request steps use
     * the context passed to them instead.
     */
    protected Context context;
    protected LoginContext loginContext = new LoginContext();
    /**
     * Name and id number from the last real-name result; each source replaces the whole map rather
     * than updating it.
     */
    protected Map<String, String> realInfoData = new HashMap<>();
    /**
     * Receiver of login results. doStart sets it, and the field-based login steps, doBack and
     * doClickGuestEnterGame use it.
     */
    protected LoginConfirm confirm;

    public void init(Context context) {
        this.context = context;
        init();
    }

    /**
     * Resets the shown page and the real-name pair but keeps the session data, so flags from an
     * earlier login survive a restart of the dialog.
     */
    public void init() {
        loginContext.page = 0;
        realInfoData = new HashMap<>();
    }

    public LoginContext getLoginContext() {
        return loginContext;
    }

    public String getGuestId() {
        return loginContext.data.get("guestId");
    }

    public Map<String, String> getRealInfoData() {
        return realInfoData;
    }

    /**
     * Each of the four account flags is true only for the exact string "1" in the session data; a
     * missing key counts as false.
     */
    public boolean isFillRealInfo() {
        return "1".equals(loginContext.data.get("isRealName"));
    }

    public boolean isBindPhone() {
        return "1".equals(loginContext.data.get("isBindPhone"));
    }

    public boolean isTapBind() {
        return "1".equals(loginContext.data.get("isTapBind"));
    }

    public boolean isActivate() {
        return "1".equals(loginContext.data.get("isActivate"));
    }

    /**
     * Turns alternating keys and values into a map: params("type", "sms", "phone", "p") gives
     * {type=sms, phone=p}. A later duplicate key overwrites an earlier one, and an odd count
     * throws on the last key.
     */
    protected static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Records the page before reporting it, because doBack decides by the recorded page; page
     * numbers are the StatusCallback status codes.
     */
    protected void showPage(int page, StatusCallback callback) {
        loginContext.page = page;
        callback.callback(page, "", null);
    }

    /**
     * Posts one request and handles the answer. With a LoginConfirm it is a login: code 0 saves
     * the account, makes the answer the session's data and confirms it. Otherwise code 0 reports
     * OK. Code 3 asks riskCtrl for a check, code 2 tells quickLoginCallback that the account is
     * gone, and every other code reports FAIL; data is null when no answer came.
     */
    protected void request(final Context context, String path, final Map<String, String> params, final LoginConfirm check, final RiskCtrlInterface riskCtrl, final QuickLoginView.QuickLoginCallback quickLoginCallback, final StatusCallback callback) {
        // For example, a quick login answered with code 2 first hands its "account" parameter to
        // quickLoginCallback and then still reports FAIL.
        ServerApi.request(this, context, path, params, new HttpDefaultCallback<JSONObject>() {
            @Override
            public void callback(int code, String message, JSONObject model) {
                // Code -1 means ServerApi got no valid answer, so data stays null. An answer
                // without a data object gives an empty map, so data is non-null whenever the code
                // came from the server.
                Map<String, String> data = code == -1 ? null : new HashMap<String, String>();
                if (model != null) {
                    for (Iterator<String> it = model.keys(); it.hasNext(); ) {
                        String key = it.next();
                        data.put(key, model.optString(key));
                    }
                }
                // Only login steps pass check. The saved account, the session and the confirm all
                // get the same map, so later session changes, such as realName setting isRealName,
                // also show in the map the confirm received.
                if (code == 0 && check != null) {
                    saveLogin(context, data);
                    loginContext.data = data;
                    // The real-name pair is replaced only when the answer carries "name"; idNo may
                    // then be null.
                    if (data.containsKey("name")) {
                        realInfoData = params("name", data.get("name"), "idNo", data.get("idNo"));
                    }
                    check.confirm(0, message, data);
                } else if (code == 0) {
                    callback.callback(StatusCallback.OK, message, data);
                } else if (code == 3 && riskCtrl != null) {
                    riskCtrl.onCheckCode(data.get("checkCodeGuid"), data.get("checkCodeUrl"));
                } else {
                    if (code == 2 && quickLoginCallback != null) {
                        quickLoginCallback.callBack(params.get("account"));
                    }
                    callback.callback(StatusCallback.FAIL, message, data);
                }
            }
        });
    }

    private static void saveLogin(Context context, Map<String, String> data) {
        LoginData.save(context, new LoginInfoModel(data.get("userId"), data.get("guestId"), data.get("token")));
    }

    /**
     * Shared path for the steps that post to "login" and confirm through the stored confirm field.
     */
    private void login(Context context, LoginConfirm check, StatusCallback callback, String... fields) {
        request(context, "login", params(fields), check, null, null, callback);
    }

    /**
     * Stores the confirm, then opens the quick page when accounts are remembered and the SMS page
     * otherwise.
     */
    public void doStart(LoginConfirm check, StatusCallback callback) {
        confirm = check;
        showPage(LoginData.getQuickLogin(context).getQuickArray().isEmpty() ? StatusCallback.SMS_LOGIN : StatusCallback.QUICK_LOGIN, callback);
    }

    public void doOtherLogin(StatusCallback callback) {
        showPage(StatusCallback.SMS_LOGIN, callback);
    }

    /**
     * Back from the SMS page returns to the quick page when accounts are remembered. From any
     * other page, or with no accounts remembered, it cancels the whole login.
     */
    public void doBack(StatusCallback callback) {
        if (loginContext.page == StatusCallback.SMS_LOGIN && !LoginData.getQuickLogin(context).getQuickArray().isEmpty()) {
            showPage(StatusCallback.QUICK_LOGIN, callback);
        } else {
            doCancel(confirm, callback);
        }
    }

    /**
     * Cancelling reports code 1 with null data to the given confirm and sends no status, so
     * nothing here dismisses the dialog.
     */
    public void doCancel(LoginConfirm confirm, StatusCallback callback) {
        confirm.confirm(1, "取消登录", null);
    }

    public void doClose(LoginConfirm confirm, StatusCallback callback) {
        doCancel(confirm, callback);
    }

    /**
     * The page-closing steps only report CLOSE; they neither confirm nor cancel the login.
     */
    public void doCancelLoginPage(StatusCallback callback) {
        callback.callback(StatusCallback.CLOSE, "", null);
    }

    public void doCloseView(StatusCallback callback) {
        doCancelLoginPage(callback);
    }

    public void doClickCancelFillRealInfo(StatusCallback callback) {
        doCancelLoginPage(callback);
    }

    public void doQuickLogin(Object activity, Context context, String account, boolean allowMulti, LoginConfirm check, QuickLoginView.QuickLoginCallback quickLoginCallback, StatusCallback statusCallback) {
        request(context, "login", params("type", "quick", "account", account, "allowMulti", String.valueOf(allowMulti)), check, null, quickLoginCallback, statusCallback);
    }

    /**
     * Removes the account from the local list only; no request is made and no status is reported.
     */
    public void doQuickLoginRemove(Context context, String account, StatusCallback callback) {
        LoginData.removeQuickLogin(context, account);
    }

    public void doPwdLogin(Object activity, Context context, LoginConfirm check, RiskCtrlInterface riskCtrlImpl, String user, String pwd, StatusCallback callback) {
        request(context, "login", params("type", "pwd", "account", user, "password", pwd), check, riskCtrlImpl, null, callback);
    }

    public void doSmsLogin(Object activity, Context context, String phoneNum, String areaCode, String code, StatusCallback statusCallback) {
        login(context, confirm, statusCallback, "type", "sms", "phone", phoneNum, "areaCode", areaCode, "code", code);
    }

    public void doResetPwdLogin(Object activity, Context context, String phone, String code, String pwd, StatusCallback callback) {
        login(context, confirm, callback, "type", "reset", "phone", phone, "code", code, "password", pwd);
    }

    public void doThirdLogin(Object activity, Context context, String uid, String token, String platform, StatusCallback statusCallback) {
        login(context, confirm, statusCallback, "type", "third", "account", uid, "token", token, "platform", platform);
    }

    public void doThirdBindPhone(Object activity, Context context, String phone, String code, StatusCallback statusCallback) {
        login(context, confirm, statusCallback, "type", "bind", "userId", loginContext.data.get("userId"), "phone", phone, "code", code);
    }

    public void doTapLogin(Object activity, Context context, String userId, String token, StatusCallback statusCallback) {
        login(context, confirm, statusCallback, "type", "tap", "account", userId, "token", token);
    }

    public void doTapBindPhone(Object activity, Context context, String type, String mobile, String areaCode, String tapUserId, StatusCallback statusCallback) {
        login(context, confirm, statusCallback, "type", "tap_phone", "action", type, "account", mobile, "areaCode", areaCode, "tapUserId", tapUserId);
    }

    public void doSmsLoginPt(Object activity, Context context, String mobile, String areaCode, String token, String action, StatusCallback statusCallback) {
        login(context, confirm, statusCallback, "type", "sms_pt", "account", mobile, "areaCode", areaCode, "token", token, "action", action);
    }

    public void doDaoyuAuthLogin(Object activity, Context context, String fenghuangId, String fenghuangToken, StatusCallback statusCallback) {
        login(context, confirm, statusCallback, "type", "daoyu", "account", fenghuangId, "token", fenghuangToken);
    }

    public void doSmallAccountLogin(Object activity, Context context, String smallAccount, StatusCallback statusCallback) {
        login(context, confirm, statusCallback, "type", "small", "account", smallAccount);
    }

    public void doActivate(Object activity, Context context, String user, StatusCallback statusCallback) {
        login(context, confirm, statusCallback, "type", "activate", "account", user);
    }

    public void doClickGuestLogin(Object activity, Context context, StatusCallback statusCallback) {
        doQuickGuestLogin(activity, context, statusCallback);
    }

    /**
     * Refuses guest login locally with FAIL when Config.GUEST_ENABLE is off, without contacting
     * the server.
     */
    public void doQuickGuestLogin(Object activity, Context context, StatusCallback callback) {
        if (!Config.GUEST_ENABLE) {
            callback.callback(StatusCallback.FAIL, "游客登录未开启", null);
            return;
        }
        login(context, confirm, callback, "type", "guest");
    }

    public void doClickSendSms(Object activity, Context context, RiskCtrlInterface riskCtrlImpl, String phone, String loginType, boolean isBindPhone, final StatusCallback statusCallback) {
        // An SMS request is never a login: OK is reported as SMS_SENT, and a code 3 answer goes to
        // riskCtrlImpl when one is given.
        request(context, "sms", params("phone", phone, "type", loginType, "isBindPhone", String.valueOf(isBindPhone)), null, riskCtrlImpl, null, new StatusCallback() {
            @Override
            public void callback(int status, String message, Map<String, String> data) {
                statusCallback.callback(status == OK ? SMS_SENT : status, message, data);
            }
        });
    }

    public void doClickSendSmsPt(Object activity, Context context, RiskCtrlInterface riskCtrlImpl, String phone, String loginType, boolean isBindPhone, StatusCallback statusCallback) {
        doClickSendSms(activity, context, riskCtrlImpl, phone, loginType, isBindPhone, statusCallback);
    }

    public void doConfirmSendSmsPt(Object activity, Context context, String type, StatusCallback statusCallback) {
        // Sends the code to the session's userId, with the account's own bind flag and no risk
        // check.
        doClickSendSms(activity, context, null, loginContext.data.get("userId"), type, isBindPhone(), statusCallback);
    }

    public void doCheckCodeVerify(Object activity, Context context, int handleType, String action, String smsCode, String mobile, String areaCode, boolean isBindPhone, StatusCallback captchaVerifyCallBack, boolean isThirdPartyLogin) {
        // Parameters go out under the server's field names: action as "checkCodeGuid", smsCode as
        // "checkCode", mobile as "phone" and areaCode as "type".
        request(context, "verify", params("handleType", String.valueOf(handleType), "checkCodeGuid", action, "checkCode", smsCode, "phone", mobile,
                "type", areaCode, "isBindPhone", String.valueOf(isBindPhone), "isThirdPartyLogin", String.valueOf(isThirdPartyLogin)), null, null, null, captchaVerifyCallBack);
    }

    /**
     * Shared by the real-name and face steps. On OK it stores the pair and sets isRealName to "1"
     * in the session, so isFillRealInfo turns true before the caller's callback runs.
     */
    private void realName(Context context, String path, final String name, final String id, final StatusCallback statusCallback) {
        request(context, path, params("userId", loginContext.data.get("userId"), "name", name, "idNo", id), null, null, null, new StatusCallback() {
            @Override
            public void callback(int status, String message, Map<String, String> data) {
                if (status == OK) {
                    realInfoData = params("name", name, "idNo", id);
                    loginContext.data.put("isRealName", "1");
                }
                statusCallback.callback(status, message, data);
            }
        });
    }

    public void doFillRealName(Object activity, Context context, String name, String id, boolean isLogin, StatusCallback statusCallback) {
        realName(context, "realname", name, id, statusCallback);
    }

    public void doVerifyFaceInfo(Context context, String name, String id, StatusCallback statusCallback) {
        realName(context, "face", name, id, statusCallback);
    }

    /**
     * Records the pair locally without a request and reports OK with it.
     */
    public void doClickSkipFaceVerify(String realName, String realId, StatusCallback callback) {
        realInfoData = params("name", realName, "idNo", realId);
        callback.callback(StatusCallback.OK, "", realInfoData);
    }

    /**
     * On OK the session's isTapBind is copied from the answer, so isTapBind reflects the server's
     * new value.
     */
    public void doChangeTapBind(Object activity, Context context, String action, final StatusCallback statusCallback) {
        request(context, "tapbind", params("userId", loginContext.data.get("userId"), "action", action), null, null, null, new StatusCallback() {
            @Override
            public void callback(int status, String message, Map<String, String> data) {
                if (status == OK) {
                    loginContext.data.put("isTapBind", data.get("isTapBind"));
                }
                statusCallback.callback(status, message, data);
            }
        });
    }

    /**
     * doClickForgetPassword and doSetPassword only ask for a page, passing the account in the
     * data.
     */
    public void doClickForgetPassword(String account, StatusCallback statusCallback) {
        statusCallback.callback(StatusCallback.RESET_PASSWORD, "", params("account", account));
    }

    public void doSetPassword(Object activity, Context context, String user, StatusCallback statusCallback) {
        statusCallback.callback(StatusCallback.SET_PASSWORD, "", params("account", user));
    }

    /**
     * Confirms success with the current session data, without a request.
     */
    public void doClickGuestEnterGame(StatusCallback statusCallback) {
        confirm.confirm(0, "", loginContext.data);
    }

    /**
     * Forgets the stored login and starts an empty session; the quick login list stays.
     */
    public void doLogout(Context context) {
        LoginData.clear(context);
        loginContext = new LoginContext();
    }

    /**
     * This base flow has no guest to upgrade, so both upgrade steps report FAIL; GuestManager
     * overrides them.
     */
    public void doClickGuestUpgrade(StatusCallback callback) {
        callback.callback(StatusCallback.FAIL, "当前不是游客账号", null);
    }

    public void doClickConfirmGuestUpgradeFinish(Context context, StatusCallback callback) {
        doClickGuestUpgrade(callback);
    }

    /**
     * On success the guest flow's session replaces this one and is saved as the last login and
     * first quick account, with no status reported. On cancel FAIL is reported.
     */
    public void doGuestCallback(int type, boolean isActivated, LoginContext loginContext, StatusCallback cb) {
        if (type == GuestManager.TYPE_SUCCESS) {
            this.loginContext = loginContext;
            saveLogin(context, loginContext.data);
        } else {
            cb.callback(StatusCallback.FAIL, "游客升级已取消", null);
        }
    }

    /**
     * Reports OK with the guest flow's session data on success and FAIL otherwise, leaving this
     * session unchanged.
     */
    public void doPayGuestCallback(int type, boolean isActivated, LoginContext loginContext, StatusCallback cb) {
        if (type == GuestManager.TYPE_SUCCESS) {
            cb.callback(StatusCallback.OK, "", loginContext.data);
        } else {
            cb.callback(StatusCallback.FAIL, "支付校验未通过", null);
        }
    }
}
