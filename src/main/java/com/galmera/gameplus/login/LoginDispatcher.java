/*
 * Routes every login, guest and payment UI action to the manager of the active flow, held in
 * `manager`, while `loginManager` stays the base login flow. A guest upgrade or payment swaps
 * `manager` for a GuestManager or PayManager that shares the current LoginContext. That manager's
 * callback puts the saved previous manager back and passes it the result. Until the callback runs,
 * every dispatched call goes to the temporary manager, so callers must let the swapped flow finish
 * or call init(Context) to reset to the base flow.
 */
package com.galmera.gameplus.login;

import android.content.Context;

import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.impl.object.LoginInfoModel;
import com.galmera.gameplus.login.model.GuestManager;
import com.galmera.gameplus.login.model.LoginConfirm;
import com.galmera.gameplus.login.model.LoginManager;
import com.galmera.gameplus.login.model.PayManager;
import com.galmera.gameplus.login.model.RiskCtrlInterface;
import com.galmera.gameplus.login.model.StatusCallback;
import com.galmera.gameplus.login.ui.QuickLoginView;
import com.galmera.gameplus.utils.StringUtils;

/**
 * 登录流程分发器，将操作转发给当前流程的管理器（登录、游客升级、支付）
 */
public class LoginDispatcher {

    private static final String TAG = "LoginDispatcher";

    /**
     * `manager` is the manager of the active flow and changes during guest and pay flows.
     * `loginManager` is fixed at construction and only re-initialised by init(Context).
     */
    public LoginManager manager;
    public LoginManager loginManager;

    public LoginDispatcher() {
        loginManager = new LoginManager();
        manager = loginManager;
    }

    //开始流程
    public void doStart(LoginConfirm check, StatusCallback callback) {
        manager.doStart(check, callback);
    }

    //取消登录
    public void doCancel(LoginConfirm confirm, StatusCallback callback) {
        manager.doCancel(confirm, callback);
    }

    //登录取消，关闭登录页面
    public void doCancelLoginPage(StatusCallback callback) {
        manager.doCancelLoginPage(callback);
    }

    //直接关闭回调
    public void doClose(LoginConfirm confirm, StatusCallback callback) {
        manager.doClose(confirm, callback);
    }

    //账号密码登录
    public void doPwdLogin(Object activity, Context context, LoginConfirm check, RiskCtrlInterface riskCtrlImpl, String user, String pwd, StatusCallback callback) {
        manager.doPwdLogin(activity, context, check, riskCtrlImpl, user, pwd, callback);
    }

    //快速游客注册
    public void doQuickGuestLogin(Object activity, Context context, StatusCallback callback) {
        manager.doQuickGuestLogin(activity, context, callback);
    }

    //手机短信登录
    public void doSmsLogin(Object activity, Context context, String phoneNum, String areaCode, String code, StatusCallback statusCallback) {
        manager.doSmsLogin(activity, context, phoneNum, areaCode, code, statusCallback);

    }

    //发送验证码接口
    public void doClickSendSms(Object activity, Context context, RiskCtrlInterface riskCtrlImpl, String phone, String loginType, boolean isBindPhone, StatusCallback statusCallback) {
        manager.doClickSendSms(activity, context, riskCtrlImpl, phone, loginType, isBindPhone, statusCallback);
    }

    //快捷登录和移除
    public void doQuickLogin(Object activity, Context context, String account, boolean allowMulti, LoginConfirm check, QuickLoginView.QuickLoginCallback quickLoginCallback, StatusCallback statusCallback) {
        manager.doQuickLogin(activity, context, account, allowMulti, check, quickLoginCallback, statusCallback);
    }

    public void doQuickLoginRemove(Context context, String account, StatusCallback callback) {
        manager.doQuickLoginRemove(context, account, callback);
    }

    //返回
    public void doBack(StatusCallback callback) {
        manager.doBack(callback);
    }

    //点击激活
    public void doActivate(Object activity, Context context, String user, StatusCallback statusCallback) {
        manager.doActivate(activity, context, user, statusCallback);
    }

    //切换登录方式
    public void doOtherLogin(StatusCallback callback) {
        manager.doOtherLogin(callback);
    }

    public void doDaoyuAuthLogin(Object activity, Context context, String fenghuangId, String fenghuangToken, StatusCallback statusCallback) {
        manager.doDaoyuAuthLogin(activity, context, fenghuangId, fenghuangToken, statusCallback);
    }

    public void doSmallAccountLogin(Object activity, Context context, String smallAccount, StatusCallback statusCallback) {
        manager.doSmallAccountLogin(activity, context, smallAccount, statusCallback);
    }

    public void doResetPwdLogin(Object activity, Context context, String phone, String code, String pwd, StatusCallback callback) {
        manager.doResetPwdLogin(activity, context, phone, code, pwd, callback);
    }

    public void doClickForgetPassword(Context context, String account, StatusCallback statusCallback) {
        manager.doClickForgetPassword(account, statusCallback);
    }

    public void doFillRealName(Object activity, Context context, String name, String id, boolean isLogin, StatusCallback statusCallback) {
        manager.doFillRealName(activity, context, name, id, isLogin, statusCallback);
    }

    public void doClickCancelFillRealInfo(StatusCallback statusCallback) {
        manager.doClickCancelFillRealInfo(statusCallback);
    }

    //===================第三方登录================================

    //第三方绑定手机
    public void doThirdBindPhone(Object activity, Context context, String phone, String code, StatusCallback statusCallback) {
        manager.doThirdBindPhone(activity, context, phone, code, statusCallback);

    }

    //第三方登录
    public void doThirdLogin(Object activity, Context context, String uid, String token, String platform, StatusCallback statusCallback) {
        manager.doThirdLogin(activity, context, uid, token, platform, statusCallback);
    }

    //验证身份信息是否匹配
    public void doVerifyFaceInfo(Context context, String name, String id, StatusCallback statusCallback) {
        manager.doVerifyFaceInfo(context, name, id, statusCallback);
    }

    //跳过验证
    public void doClickSkipFaceVerify(String realName, String realId, StatusCallback callback) {
        manager.doClickSkipFaceVerify(realName, realId, callback);
    }

    //===================第三方登录================================

    //===================游客注册流程================================

    //游客注册和升级
    public void doClickGuestUpgrade(Context context, boolean isActivated, String activatedId, LoginConfirm confirm, StatusCallback callback) {
        // The guest id comes from the current manager when already activated or when activatedId
        // is null. Otherwise it is activatedId: isActivated false with activatedId "g1" gives
        // "g1".
        String guestId = isActivated || StringUtils.isNull(activatedId) ? manager.getGuestId() : activatedId;
        //升级恢复到上一个状态进行保存
        LoginManager previousManager = manager;

        manager = new GuestManager(manager.getLoginContext(), guestId, confirm, new GuestManager.Callback() {
            @Override
            public void callback(int type, LoginContext loginContext, StatusCallback cb) {
                // The previous manager is restored before it handles the result, so calls that
                // follow its doGuestCallback are dispatched to it rather than to the finished
                // GuestManager.
                manager = previousManager;
                manager.doGuestCallback(type, isActivated, loginContext, cb);
            }
        });

        // The new manager is initialised with the context before the upgrade click is sent to it.
        manager.init(context);
        manager.doClickGuestUpgrade(callback);
    }

    //游客注册升级
    public void doClickPayGuestUpgrade(Context context, LoginConfirm confirm, StatusCallback callback) {
        manager.doClickGuestUpgrade(callback);
    }

    //游客注册升级后回调客户端
    public void doClickConfirmGuestUpgradeFinish(Context context, StatusCallback callback) {
        // Outside a guest flow the confirmation is silently ignored, and the callback is not
        // invoked.
        if (manager instanceof GuestManager) {
            manager.doClickConfirmGuestUpgradeFinish(context, callback);
        }
    }

    //游客登录
    public void doClickGuestLogin(Object activity, Context context, StatusCallback statusCallback) {
        manager.doClickGuestLogin(activity, context, statusCallback);
    }

    //点击游客体验
    public void doClickGuestEnterGame(StatusCallback statusCallback) {
        manager.doClickGuestEnterGame(statusCallback);
    }
    //===================游客注册流程================================


    public void setGuestEnable(boolean guestEnable) {
        Config.GUEST_ENABLE = guestEnable;
    }

    //关闭当前登录界面
    public void doCloseWindow(StatusCallback callback) {
        manager.doCloseView(callback);
    }

    //========支付流程判断===============
    public boolean isGuestProcess() {
        // Only an instanceof check decides this; it is true while a GuestManager is the active
        // manager.
        if (manager instanceof GuestManager) {
            return true;
        }
        return false;
    }

    public boolean isPayProcess() {
        if (manager instanceof PayManager) {
            return true;
        }
        return false;
    }

    public void doPay(Context context, LoginConfirm confirm, StatusCallback enterCallback, StatusCallback callback) {
        // The id stored in the saved login info is preferred. The active manager's guest id is
        // used only when the stored id is null, as StringUtils.isNull judges it, or when no login
        // info is saved.
        LoginInfoModel model = LoginData.getLoginInfo(context);
        String guestId = model != null ? model.getGuestId() : "";
        String payGuestId = StringUtils.isNull(guestId) ? manager.getGuestId() : guestId;
        //升级恢复到上一个状态进行保存

        LoginManager previousManager = manager;

        PayManager payManager = new PayManager(manager.getLoginContext(), payGuestId, confirm, new GuestManager.Callback() {
            @Override
            public void callback(int type, LoginContext loginContext, StatusCallback cb) {
                // On completion the saved manager is restored and re-initialised with no context
                // before it receives the result. The isActivated flag is always passed as false
                // here.
                manager = previousManager;
                manager.init();
                manager.doPayGuestCallback(type, false, loginContext, cb);
            }
        });

        // PayManager is prepared before it becomes active. The switch happens before doPay so that
        // any UI actions that doPay triggers reach the PayManager.
        payManager.initNoInitRealInfoData(context);
        manager = payManager;
        // Real-name data is read from the base loginManager, not from the active manager, even if
        // the base flow was not the one active when doPay was called.
        payManager.doPay(loginManager.getRealInfoData(), enterCallback);
    }

    public void doGameGuestUpgrade(Context context, LoginConfirm confirm, StatusCallback callback) {
        // isActivated is passed as false, so the stored guest id is used unless it is null; in
        // that case doClickGuestUpgrade falls back to the manager's own guest id.
        LoginInfoModel model = LoginData.getLoginInfo(context);
        String guestId = model != null ? model.getGuestId() : "";
        // The current manager is re-initialised with no context before it is saved and replaced by
        // the GuestManager.
        manager.init();
        doClickGuestUpgrade(context, false, guestId, confirm, callback);
    }

    //========支付流程判断===============

    public void init(Context context) {
        // Resets to the base flow: any guest or pay manager still active is dropped without its
        // callback running.
        loginManager.init(context);
        manager = loginManager;
    }

    //设置密码
    public void doSetPassword(Object activity, Context context, String user, StatusCallback statusCallback) {
        manager.doSetPassword(activity, context, user, statusCallback);
    }

    public void doLogout(Context context) {
        manager.doLogout(context);
    }


    public void doChangeTapBind(Object activity, Context context, String action, StatusCallback statusCallback) {
        manager.doChangeTapBind(activity, context, action, statusCallback);
    }

    public void doSmsLoginPt(Object activity, Context context, String mobile, String areaCode, String token, String action, StatusCallback statusCallback) {
        manager.doSmsLoginPt(activity, context, mobile, areaCode, token, action, statusCallback);
    }

    public void doConfirmSendSmsPt(Object activity, Context context, String type, StatusCallback statusCallback) {
        manager.doConfirmSendSmsPt(activity, context, type, statusCallback);
    }

    public void doClickSendSmsPt(Object activity, Context context, RiskCtrlInterface riskCtrlImpl, String phone, String loginType, boolean isBindPhone, StatusCallback statusCallback) {
        manager.doClickSendSmsPt(activity, context, riskCtrlImpl, phone, loginType, isBindPhone, statusCallback);
    }

    public void doTapLogin(Object activity, Context context, String userId, String token, StatusCallback statusCallback) {
        manager.doTapLogin(activity, context, userId, token, statusCallback);
    }

    public void doTapBindPhone(Object activity, Context context, String type, String mobile, String areaCode, String tapUserId, StatusCallback statusCallback) {
        manager.doTapBindPhone(activity, context, type, mobile, areaCode, tapUserId, statusCallback);
    }

    public void doCheckCodeVerify(Object activity, Context context, int handleType, String action, String smsCode, String mobile, String areaCode, final boolean isBindPhone, StatusCallback captchaVerifyCallBack, boolean isThirdPartyLogin) {
        manager.doCheckCodeVerify(activity, context, handleType, action, smsCode, mobile, areaCode, isBindPhone, captchaVerifyCallBack, isThirdPartyLogin);
    }

    public LoginContext getLoginContext() {
        // These queries report the state of the active manager, so their answers can change while
        // a guest or pay flow is swapped in.
        return manager.getLoginContext();
    }

    public boolean isFillRealInfo() {
        return manager.isFillRealInfo();
    }

    public boolean isBindPhone() {
        return manager.isBindPhone();
    }

    public boolean isTapTapBind() {
        return manager.isTapBind();
    }

    public boolean isActivate() {
        return manager.isActivate();
    }
}
