/*
 * Exercises the phone page of LoginDialog against LoginServer. show() saves no accounts, so with
 * nothing remembered the dialog starts on the phone page; results are recorded as "code userId".
 * sendCode() types the phone and clicks send. The server answers with a check-page URL, which a
 * QuickValidateDialog loads in its WebView. answer() submits through the VALIDATE JavaScript
 * interface, as the page's button would, then waits until the page loads another URL or the dialog
 * closes. The last test checks the check dialog's window size on its own.
 */
package com.galmera.gameplus.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galmera.gameplus.StandInTest;
import com.galmera.gameplus.dialog.AgreementOperationDialog;
import com.galmera.gameplus.dialog.QuickValidateDialog;
import com.galmera.gameplus.impl.object.LoginInfoModel;
import com.galmera.gameplus.login.LoginData;
import com.galmera.gameplus.login.LoginDialog;
import com.galmera.gameplus.utils.AndroidJSObject;
import com.galmera.gameplus.utils.DensityUtil;
import com.galmera.gameplus.utils.ResourceFinder;
import com.velrizo.sdk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SmsLoginViewTest extends StandInTest {

    private static final String PHONE = "13800000000";
    private final List<String> results = new ArrayList<>();
    private LoginDialog dialog;

    private void show() {
        dialog = new LoginDialog(activity, ResourceFinder.getStyleId(activity, "gl_app_theme_light"));
        dialog.show(activity, (code, message, data) -> results.add(code + " " + (data == null ? "" : data.get("userId"))));
    }

    private void click(int id) {
        later();
        dialog.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private WebView checkPage(Dialog validate) {
        return validate.findViewById(R.id.webview_quick_validate);
    }

    /**
     * Strips LoginServer's check URL prefix, so a URL ending in check?guid=abc gives abc, which
     * matches the keys of server.checks.
     */
    private String guid(WebView page) {
        return shadowOf(page).getLastLoadedUrl().replace(server.url() + "check?guid=", "");
    }

    private QuickValidateDialog sendCode() throws Exception {
        type(R.id.et_phone, PHONE);
        click(R.id.tv_send_code);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof QuickValidateDialog);
        return (QuickValidateDialog) ShadowDialog.getLatestDialog();
    }

    private void answer(QuickValidateDialog validate, String checkCode) throws Exception {
        WebView page = checkPage(validate);
        ((AndroidJSObject) shadowOf(page).getJavascriptInterface("VALIDATE")).submit(checkCode);
        String before = shadowOf(page).getLastLoadedUrl();
        // A wrong answer loads a new check URL while the dialog stays open, and a right one closes
        // the dialog, so either outcome ends the wait.
        waitFor(() -> !before.equals(shadowOf(page).getLastLoadedUrl()) || !validate.isShowing());
    }

    @Test
    public void sendingACodeOpensTheServersCheckAndARightAnswerSendsIt() throws Exception {
        start();
        show();
        // With no phone typed, the click only shows a toast, and LoginServer creates no check.
        click(R.id.tv_send_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(server.checks.isEmpty());

        QuickValidateDialog validate = sendCode();
        WebView page = checkPage(validate);
        String firstGuid = guid(page);
        assertTrue(server.checks.containsKey(firstGuid));
        // The test fires the WebView client's start and finish callbacks itself. Start shows a
        // progress dialog, and finish hides it.
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // LoginServer removes the used guid on verify and answers code 1 with a new check. The
        // dialog therefore loads a new guid, and no SMS code is stored.
        answer(validate, "wrong");
        assertTrue(validate.isShowing());
        assertNotEquals(firstGuid, guid(page));
        assertEquals("验证失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(server.smsCodes.containsKey(PHONE));

        // Answers with LoginServer's stored answer for the current guid. The server then stores an
        // SMS code, and the dialog closes.
        answer(validate, server.checks.get(guid(page)));
        assertFalse(validate.isShowing());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneLoginAsksConsentFirstAndNeedsTheRightCode() throws Exception {
        start();
        show();
        click(R.id.tv_login);
        assertEquals("请输入手机号和验证码", ShadowToast.getTextOfLatestToast());
        QuickValidateDialog validate = sendCode();
        answer(validate, server.checks.get(guid(checkPage(validate))));
        // The code field is still empty, so the same toast appears.
        click(R.id.tv_login);
        assertEquals("请输入手机号和验证码", ShadowToast.getTextOfLatestToast());

        // Picks a code that cannot match: 000000, unless the server sent exactly that, in which
        // case 111111.
        type(R.id.et_code, "000000".equals(server.smsCodes.get(PHONE)) ? "111111" : "000000");
        click(R.id.tv_login);
        // Without consent, the login click opens the agreement dialog. Disagree leaves the box
        // unchecked; agree checks it and lets the login go on to LoginServer, which rejects the
        // code.
        AgreementOperationDialog agreement = (AgreementOperationDialog) ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.bt_disagree).performClick();
        assertFalse(((CheckBox) dialog.findViewById(R.id.cb_agreement)).isChecked());
        click(R.id.tv_login);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_agree).performClick();
        assertTrue(((CheckBox) dialog.findViewById(R.id.cb_agreement)).isChecked());
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(results.isEmpty());

        // LoginServer keeps the SMS code after a wrong try, so the right code still logs in and is
        // saved first among the quick logins.
        type(R.id.et_code, server.smsCodes.get(PHONE));
        click(R.id.tv_login);
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of("0 " + PHONE), results);
        assertEquals(PHONE, LoginData.getQuickLogin(activity).getQuickArray().get(0).getUserId());
    }

    @Test
    public void backReturnsToRememberedAccountsAndCloseCancels() throws Exception {
        start();
        show();
        // With no remembered accounts, back from the phone page cancels like close, giving "1 ".
        click(R.id.iv_back);
        assertEquals(List.of("1 "), results);
        LoginData.save(activity, new LoginInfoModel("alice", "", "t"));
        show();
        // Once alice is remembered, back returns from the phone page to the account list instead.
        click(R.id.tv_other_account_login);
        click(R.id.iv_back);
        assertNotNull(dialog.findViewById(R.id.lv_quick_login_account));
        click(R.id.tv_other_account_login);
        click(R.id.iv_close);
        assertEquals(List.of("1 ", "1 "), results);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checkDialogSizesItsWindowFromDpWith292By218WhenEmpty() {
        // The sixth argument is empty here, so the window falls back to 292 by 218 dp, converted
        // by DensityUtil.dip2px.
        QuickValidateDialog empty = new QuickValidateDialog(activity, PHONE, "g", "about:blank", "sms_login", "", "", null, true);
        empty.show();
        WindowManager.LayoutParams size = empty.getWindow().getAttributes();
        assertEquals(DensityUtil.dip2px(activity, 292), size.width);
        assertEquals(DensityUtil.dip2px(activity, 218), size.height);
        // A sixth argument of "300" sets the width to 300 dp, while the empty seventh keeps the
        // height at 218 dp.
        QuickValidateDialog wide = new QuickValidateDialog(activity, PHONE, "g", "about:blank", "sms_login", "300", "", null, true);
        wide.show();
        assertEquals(DensityUtil.dip2px(activity, 300), wide.getWindow().getAttributes().width);
        assertEquals(DensityUtil.dip2px(activity, 218), wide.getWindow().getAttributes().height);
    }
}
