/*
 * The other-account page: log in with a phone and its SMS code. Sending a code may need a check
 * first, which opens QuickValidateDialog on the server's check page; logging in without stored
 * consent opens AgreementOperationDialog first, and agreeing ticks the page's agreement box.
 */
package com.galmera.gameplus.login.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.velrizo.sdk.R;
import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.dialog.AgreementOperationDialog;
import com.galmera.gameplus.dialog.QuickValidateDialog;
import com.galmera.gameplus.listener.NoFastClickListenerGLog;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.login.model.RiskCtrlInterface;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.ToastUtil;

/**
 * Each show() inflates the layout again and rebinds all listeners, so the three view fields always
 * point at the controls of the latest show; login() reads etPhone and etCode, so it may only run
 * after show().
 */
public class SmsLoginView extends LoginView {

    /**
     * The one preferences flag for consent: the box below, the login click and
     * AgreementOperationDialog all use it, and AgreementDialogsTest asserts that agreeing in that
     * dialog stores true under this same key.
     */
    private static final String KEY_AGREEMENT = "agreement_checkbox_selected";
    private EditText etPhone;
    private EditText etCode;
    private CheckBox cbAgreement;

    @Override
    public void show() {
        super.show();
        // showView must come before the lookups below, since findViewById searches the layout it
        // has just put into the dialog.
        loginDialog.showView(R.layout.gl_view_sms_login);
        etPhone = loginDialog.findViewById(R.id.et_phone);
        etCode = loginDialog.findViewById(R.id.et_code);
        cbAgreement = loginDialog.findViewById(R.id.cb_agreement);
        // The box starts from stored consent, false when nothing was stored yet; the listener is
        // attached afterwards, so restoring the state does not write it back.
        cbAgreement.setChecked(SharedPreferencesUtil.getSharedPreferencesValue(ctx.get(), KEY_AGREEMENT, false));
        cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is saved at once, so unticking withdraws consent and the next login
                // click opens the agreement dialog again.
                SharedPreferencesUtil.setSharedPreferences(ctx.get(), KEY_AGREEMENT, isChecked);
            }
        });
        // Close and back both go to LoginController, which owns page changes; back here does the
        // same as the default onClickAndroidBack.
        loginDialog.findViewById(R.id.iv_close).setOnClickListener(new NoFastClickListenerGLog() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doClose();
            }
        });
        loginDialog.findViewById(R.id.iv_back).setOnClickListener(new NoFastClickListenerGLog() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doBack();
            }
        });
        loginDialog.findViewById(R.id.tv_send_code).setOnClickListener(new NoFastClickListenerGLog() {
            @Override
            public void onNoFastClick(View v) {
                // The number is captured at click time, so a later check dialog uses it even if
                // the field has changed meanwhile.
                final String phone = etPhone.getText().toString().trim();
                if (phone.isEmpty()) {
                    ToastUtil.showMessage(ctx.get(), "请输入手机号");
                    return;
                }
                // The controller receives this page and the number; when the server wants a check
                // before sending, it calls onCheckCode with the check's id and page URL.
                LoginController.getInstance().doClickSendSms(SmsLoginView.this, ctx.get(), new RiskCtrlInterface() {
                    @Override
                    public void onCheckCode(String checkCodeGuid, String checkCodeUrl) {
                        // The check dialog gets the number, the check id and URL, and the scene
                        // "sms_login"; any error it reports is only shown as a toast.
                        new QuickValidateDialog(ctx.get(), phone, checkCodeGuid, checkCodeUrl, "sms_login", "", "", new ErrorCallback() {
                            @Override
                            public void callback(int code, String message) {
                                ToastUtil.showMessage(ctx.get(), message);
                            }
                        }, true).show();
                    }
                }, phone);
            }
        });
        loginDialog.findViewById(R.id.tv_login).setOnClickListener(new NoFastClickListenerGLog() {
            @Override
            public void onNoFastClick(View v) {
                // Both fields must be non-blank after trimming; otherwise a toast is shown and no
                // request is made.
                if (etPhone.getText().toString().trim().isEmpty() || etCode.getText().toString().trim().isEmpty()) {
                    ToastUtil.showMessage(ctx.get(), "请输入手机号和验证码");
                    return;
                }
                // Stored consent decides, not the box itself; since the box's listener saves each
                // change, a ticked box means this reads true.
                if (SharedPreferencesUtil.getSharedPreferencesValue(ctx.get(), KEY_AGREEMENT, false)) {
                    login();
                    return;
                }
                // Without consent, the agreement dialog shows the gl_agreement_html template
                // filled with the service URL, then the privacy URL.
                AgreementOperationDialog dialog = new AgreementOperationDialog(ctx.get(), ResourceFinder.getStyleId(ctx.get(), Config.loginStyle));
                dialog.setContentUrl(String.format(ResourceFinder.getString(ctx.get(), "gl_agreement_html"), Config.AGREEMENT_URL_SERVICE, Config.AGREEMENT_URL_PRIVACY));
                dialog.setOperationListener(new AgreementOperationDialog.AgreementOperationListener() {
                    @Override
                    public void onOperateCallback(boolean isChecked) {
                        // Only agreement goes on to login; disagreeing leaves the page as it is.
                        // Ticking the box also runs its listener, which stores consent again.
                        if (isChecked) {
                            cbAgreement.setChecked(true);
                            login();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Trims both fields when it is called; this is shared by the direct path and the agreement
     * path.
     */
    private void login() {
        LoginController.getInstance().doSmsLogin(this, ctx.get(), etPhone.getText().toString().trim(), etCode.getText().toString().trim());
    }

    @Override
    public String getPageName() {
        // Appears in the debug line that LoginView.show writes.
        return "短信登录页";
    }
}
