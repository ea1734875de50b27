/*
 * Drives LoginDispatcher directly, with null views, against LoginServer. begin() starts the server
 * with its accounts, runs init and doStart, and clears statuses so only later callbacks are
 * checked. confirm records "code userId/guestId", and status records "status message" plus the
 * account when the data carries one. Server steps finish asynchronously, so step() and waitFor
 * hold each test until a new status or confirm arrives. Calls whose statuses are asserted right
 * away report without waiting.
 */
package com.galmera.gameplus.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galmera.gameplus.StandInTest;
import com.galmera.gameplus.impl.object.LoginInfoModel;
import com.galmera.gameplus.login.model.LoginConfirm;
import com.galmera.gameplus.login.model.StatusCallback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LoginDispatcherTest extends StandInTest {

    private static final String PHONE = "13900000000";
    private final LoginDispatcher dispatcher = new LoginDispatcher();
    private final List<String> confirms = new ArrayList<>();
    private final List<String> statuses = new ArrayList<>();
    /**
     * A guest login records "0 /g1", because LoginServer's guest has an empty userId and guestId
     * g1.
     */
    private final LoginConfirm confirm = (code, message, data) -> confirms.add(code + " " + data.get("userId") + "/" + data.get("guestId"));
    /**
     * Appends the account only when the data carries one, for example "7 alice".
     */
    private final StatusCallback status = (s, message, data) -> statuses.add(s + " " + message + (data != null && data.containsKey("account") ? data.get("account") : ""));

    private void begin(String... accounts) throws Exception {
        start(accounts);
        dispatcher.init(activity);
        dispatcher.doStart(confirm, status);
        statuses.clear();
    }

    /**
     * Runs LoginServer's two-step SMS check. Its sms answer hands a check guid to the callback,
     * and the verify call sends back the server's own stored answer for that guid. On success the
     * server stores a six-digit code for the phone. Each guid works once, because verify removes
     * it. Statuses are then cleared so the caller sees only its own steps.
     */
    private String smsCode() throws Exception {
        String[] guid = new String[1];
        dispatcher.doClickSendSms(null, activity, (checkCodeGuid, url) -> guid[0] = checkCodeGuid, PHONE, "sms_login", false, status);
        waitFor(() -> guid[0] != null);
        dispatcher.doCheckCodeVerify(null, activity, 2, guid[0], server.checks.get(guid[0]), PHONE, "sms_login", false, status, false);
        waitFor(() -> statuses.contains("0 验证码已发送"));
        statuses.clear();
        return server.smsCodes.get(PHONE);
    }

    /**
     * Counts statuses before the call, then waits for at least one more, since the dispatcher may
     * report only after the server answers.
     */
    private void step(Runnable call) throws Exception {
        int before = statuses.size();
        call.run();
        waitFor(() -> statuses.size() > before);
    }

    @Test
    public void guestLoginFollowsTheSettingAndAPhoneUpgradesTheGuest() throws Exception {
        begin();
        // A disabled guest login fails at once with a status and sends nothing, so LoginServer
        // still has no accounts.
        dispatcher.setGuestEnable(false);
        dispatcher.doQuickGuestLogin(null, activity, status);
        assertEquals(List.of("1 游客登录未开启"), statuses);
        assertTrue(server.accounts.isEmpty());
        dispatcher.setGuestEnable(true);
        dispatcher.doQuickGuestLogin(null, activity, status);
        waitFor(() -> !confirms.isEmpty());
        assertEquals(List.of("0 /g1"), confirms);

        List<String> upgraded = new ArrayList<>();
        // Starting an upgrade enters the guest process and hands the manager guest id g1. The SMS
        // login then completes it, and the finish call reports the phone as the new user.
        dispatcher.doClickGuestUpgrade(activity, false, null, (code, message, data) -> upgraded.add(code + " " + data.get("userId")), status);
        assertTrue(dispatcher.isGuestProcess());
        assertEquals("g1", dispatcher.manager.getGuestId());
        String code = smsCode();
        step(() -> dispatcher.doSmsLogin(null, activity, PHONE, "86", code, status));
        dispatcher.doClickConfirmGuestUpgradeFinish(activity, status);
        assertFalse(dispatcher.isGuestProcess());
        assertEquals(List.of("0 " + PHONE), upgraded);
        assertEquals(PHONE, LoginData.getLoginInfo(activity).getUserId());
        statuses.clear();
        // A second finish, with no upgrade running, reports nothing.
        dispatcher.doClickConfirmGuestUpgradeFinish(activity, status);
        assertTrue(statuses.isEmpty());

        dispatcher.doClickGuestUpgrade(activity, false, null, confirm, status);
        dispatcher.doCancel(confirm, status);
        assertFalse(dispatcher.isGuestProcess());
        // Cancel ends the process. Starting and cancelling together add "3 " and the cancel
        // message.
        assertEquals(List.of("3 ", "1 游客升级已取消"), statuses);
        dispatcher.doClickGuestUpgrade(activity, false, null, confirm, status);
        dispatcher.init(activity);
        assertFalse(dispatcher.isGuestProcess());
        // A start followed by init adds one status, where start and cancel added two, so init ends
        // the process without a cancel message.
        assertEquals(3, statuses.size());
    }

    @Test
    public void guestUpgradeAndPaymentPreferTheStoredGuestId() throws Exception {
        begin();
        // Puts guest id g-own in the context and stores a login with guest id g-stored. The first
        // pass shows that the stored id wins for both upgrade and payment. The second pass, after
        // LoginData is cleared, shows that the context's id is used. init between calls resets the
        // process.
        dispatcher.getLoginContext().data.put("guestId", "g-own");
        LoginData.save(activity, new LoginInfoModel("", "g-stored", "t"));
        for (String expected : new String[]{"g-stored", "g-own"}) {
            dispatcher.doGameGuestUpgrade(activity, confirm, status);
            assertEquals(expected, dispatcher.manager.getGuestId());
            dispatcher.init(activity);
            dispatcher.doPay(activity, confirm, status, status);
            assertEquals(expected, dispatcher.manager.getGuestId());
            dispatcher.init(activity);
            LoginData.clear(activity);
        }
    }

    @Test
    public void paymentPassesWithTheRealNameAsksForItOrLetsAGuestUpgrade() throws Exception {
        begin("alice:pw");
        dispatcher.doPwdLogin(null, activity, confirm, null, "alice", "pw", status);
        waitFor(() -> !confirms.isEmpty());
        // alice has no real name yet, so payment enters the pay process and reports status 6.
        dispatcher.doPay(activity, confirm, status, status);
        assertTrue(dispatcher.isPayProcess());
        assertEquals(List.of("6 "), statuses);
        // Inside the pay process, filling in the real name reports "0 " and ends the process.
        step(() -> dispatcher.doFillRealName(null, activity, "张三", "110101199001011234", false, status));
        assertEquals("0 ", statuses.get(1));
        assertFalse(dispatcher.isPayProcess());

        step(() -> dispatcher.doFillRealName(null, activity, "张三", "110101199001011234", false, status));
        dispatcher.doPay(activity, confirm, status, status);
        // Outside a pay process, the same fill reports LoginServer's message. Payment with a real
        // name then reports "0 " at once, without entering the pay process.
        assertEquals(List.of("6 ", "0 ", "0 实名认证成功", "0 "), statuses);
        assertFalse(dispatcher.isPayProcess());

        // Pays again, then takes the guest-upgrade route. After the SMS login and finish, the
        // payment ends with "0 ", and the game is confirmed as the phone user with an empty guest
        // id.
        dispatcher.doPay(activity, confirm, status, status);
        dispatcher.doClickPayGuestUpgrade(activity, confirm, status);
        String code = smsCode();
        step(() -> dispatcher.doSmsLogin(null, activity, PHONE, "86", code, status));
        dispatcher.doClickConfirmGuestUpgradeFinish(activity, status);
        assertEquals("0 ", statuses.get(statuses.size() - 1));
        assertFalse(dispatcher.isPayProcess());
        assertEquals("0 " + PHONE + "/", confirms.get(confirms.size() - 1));
    }

    @Test
    public void passwordLoginAndTheAccountSteps() throws Exception {
        begin("alice:pw");
        // A wrong password gets LoginServer's code 1 message. The right one confirms alice and
        // puts her first among the quick logins.
        step(() -> dispatcher.doPwdLogin(null, activity, confirm, null, "alice", "bad", status));
        assertEquals(List.of("1 账号或密码错误"), statuses);
        dispatcher.doPwdLogin(null, activity, confirm, null, "alice", "pw", status);
        waitFor(() -> !confirms.isEmpty());
        assertEquals(List.of("0 alice/"), confirms);
        assertEquals("alice", LoginData.getQuickLogin(activity).getQuickArray().get(0).getUserId());

        assertFalse(dispatcher.isFillRealInfo());
        // The last argument true marks real info as filled, which isFillRealInfo then reports.
        step(() -> dispatcher.doFillRealName(null, activity, "张三", "110101199001011234", true, status));
        assertTrue(dispatcher.isFillRealInfo());
        // LoginServer compares the face name and id with those stored by the real-name step, so
        // the different name fails and the matching one passes.
        step(() -> dispatcher.doVerifyFaceInfo(activity, "李四", "110101199001011234", status));
        step(() -> dispatcher.doVerifyFaceInfo(activity, "张三", "110101199001011234", status));
        assertFalse(dispatcher.isTapTapBind());
        // A bind action sets isTapBind to 1 on LoginServer, which the dispatcher then reports as
        // bound.
        step(() -> dispatcher.doChangeTapBind(null, activity, "bind", status));
        assertTrue(dispatcher.isTapTapBind());
        // Forgot-password and set-password both report at once, without a server wait, as statuses
        // 7 and 8 with the account.
        dispatcher.doClickForgetPassword(activity, "alice", status);
        dispatcher.doSetPassword(null, activity, "alice", status);
        assertEquals(List.of("1 账号或密码错误", "0 实名认证成功", "1 身份信息不匹配", "0 人脸核验通过", "0 ", "7 alice", "8 alice"), statuses);

        // Logout removes the stored login info and empties the context data.
        dispatcher.doLogout(activity);
        assertNull(LoginData.getLoginInfo(activity));
        assertTrue(dispatcher.getLoginContext().data.isEmpty());
    }
}
