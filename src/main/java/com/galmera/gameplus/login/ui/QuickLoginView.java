/*
 * Shows the remembered accounts for quick login, lets the player pick or delete one, and starts a
 * login with the chosen account once the agreement consent flag is stored in shared preferences.
 * The constructor preselects the first entry, init builds the consent dialog, and show wires the
 * list and buttons, so init must run before show. The fields userId, isGuest and selectPosition
 * are shared by the list click, the delete callback and the enter-game handler, and they all read
 * the same quick array. Deletions change both the persisted store, through LoginController, and
 * that in-memory array, and the adapter is refreshed after each change.
 */
package com.galmera.gameplus.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galmera.gameplus.adapter.QuickLoginAdapter;
import com.galmera.gameplus.callback.DeleteQuickLoginCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.dialog.AgreementDialog;
import com.galmera.gameplus.dialog.CommonDialog;
import com.galmera.gameplus.impl.object.QuickLoginModel;
import com.galmera.gameplus.listener.NoFastClickListenerGLog;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.login.LoginDialog;
import com.galmera.gameplus.utils.ColorHelper;
import com.galmera.gameplus.utils.MySpannableString;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.ToastUtil;
import com.galmera.gameplus.utils.log.Log;

public class QuickLoginView extends LoginView {
    private final String TAG = "QuickLoginView";
    /**
     * The list inside this model is changed in place by the delete and invalid-account callbacks,
     * and the adapter reads the same object.
     */
    private QuickLoginModel quickLoginModel;
    /**
     * Holds the entry's user id, or its guest id when the user id is empty.
     */
    private String userId;
    /**
     * An index into the quick array, kept in step with the adapter's highlighted row; it starts at
     * 0 to match the constructor's preselection.
     */
    private int selectPosition = 0;
    private boolean isGuest = false;
    private QuickLoginAdapter adapter;
    private CommonDialog noCheckDialog;
    private AgreementDialog agreementDialog;

    public QuickLoginView(QuickLoginModel quickLoginModel) {
        super();
        this.quickLoginModel = quickLoginModel;
        // With a null or empty list, userId stays null, so the enter-game handler later shows the
        // no-account toast.
        if (this.quickLoginModel != null && this.quickLoginModel.getQuickArray() != null && !this.quickLoginModel.getQuickArray().isEmpty()) {
            userId = TextUtils.isEmpty(this.quickLoginModel.getQuickArray().get(0).getUserId()) ? this.quickLoginModel.getQuickArray().get(0).getGuestId() : this.quickLoginModel.getQuickArray().get(0).getUserId();
            // Set by whether a guest id exists, not by which id was used: an entry with both ids
            // uses its user id yet counts as a guest.
            isGuest = !TextUtils.isEmpty(this.quickLoginModel.getQuickArray().get(0).getGuestId());
        }
    }

    @Override
    public void init(Activity context, LoginDialog loginDialog) {
        super.init(context, loginDialog);
        // Each clickable phrase opens an AgreementDialog on its URL, and a new dialog replaces the
        // field on every tap.
        MySpannableString spannableString = new MySpannableString(ResourceFinder.getString(ctx.get(), "gl_agreement"));
        spannableString.setTextClick("服务协议", new MySpannableString.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreementDialog = new AgreementDialog(ctx.get(), ResourceFinder.getStyleId(ctx.get(), "gl_app_theme_light"));
                agreementDialog.setContentUrl(Config.AGREEMENT_URL_SERVICE);
                agreementDialog.show();
            }
        });
        spannableString.setTextClick("隐私政策", new MySpannableString.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreementDialog = new AgreementDialog(ctx.get(), ResourceFinder.getStyleId(ctx.get(), "gl_app_theme_light"));
                agreementDialog.setContentUrl(Config.AGREEMENT_URL_PRIVACY);
                agreementDialog.show();
            }
        });
        // Colours both link phrases with the shared blue span colour.
        spannableString.setTextStyle(ColorHelper.getColor(ctx.get(), ResourceFinder.getColorId(ctx.get(), "gl_span_blue_text")), new String[]{"服务协议", "隐私政策"});

        // Shown when the consent flag is unset. Confirming only stores true, so the player must
        // tap enter again to log in. Refusing stores false and cancels the dialog.
        noCheckDialog = new CommonDialog.Builder(ctx.get())
                .setDescribe1(ResourceFinder.getString(ctx.get(), "gl_read_agreement"))
                .setDescribe2(spannableString)
                .setHighlightColor(Color.TRANSPARENT)
                .setConfirmStr(ResourceFinder.getString(ctx.get(), "gl_check"))
                .setConfirmOnClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View which) {
                        SharedPreferencesUtil.setSharedPreferences(ctx.get(), "agreement_checkbox_selected", true);
                    }
                }).setCancelStr(ResourceFinder.getString(ctx.get(), "gl_refuse"))
                .setCancelOnClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View which) {
                        SharedPreferencesUtil.setSharedPreferences(ctx.get(), "agreement_checkbox_selected", false);
                        dialog.cancel();
                    }
                }).isCustomAlertDialog(true)
                .create();
    }


    @Override
    public void show() {
        super.show();
        // The layout must be inflated into the dialog before the findViewById calls below can find
        // anything.
        loginDialog.showView(ResourceFinder.getLayoutId(ctx.get(), "gl_view_quick_login"));
        if (loginDialog.getWindow() != null) {
            // Clearing this flag lets the window's input-method behaviour follow its normal
            // focusable setting.
            loginDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        loginDialog.findViewById(ResourceFinder.getId(ctx.get(), "iv_close")).setOnClickListener(new NoFastClickListenerGLog() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doClose();
            }
        });

        loginDialog.findViewById(ResourceFinder.getId(ctx.get(), "iv_back")).setOnClickListener(new NoFastClickListenerGLog() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doBack();
            }
        });

        ListView lv_quickAccount = loginDialog.findViewById(ResourceFinder.getId(ctx.get(), "lv_quick_login_account"));
        // Receives the row index whose delete control was tapped.
        adapter = new QuickLoginAdapter(ctx.get(), quickLoginModel, new DeleteQuickLoginCallback() {
            @Override
            public void onClick(final int position) {
                // The id is chosen the same way as userId, and it is removed from the persisted
                // store before the in-memory list.
                String deleteId = TextUtils.isEmpty(quickLoginModel.getQuickArray().get(position).getUserId()) ? quickLoginModel.getQuickArray().get(position).getGuestId() : quickLoginModel.getQuickArray().get(position).getUserId();
                LoginController.getInstance().doQuickLoginRemove(ctx.get(), deleteId);
                // Searches by id rather than trusting the position and removes only the first
                // matching entry.
                for (int i = 0; i < quickLoginModel.getQuickArray().size(); i++) {
                    String id = TextUtils.isEmpty(quickLoginModel.getQuickArray().get(i).getUserId()) ? quickLoginModel.getQuickArray().get(i).getGuestId() : quickLoginModel.getQuickArray().get(i).getUserId();
                    if (id.equals(deleteId)) {
                        if (i < quickLoginModel.getQuickArray().size()) {
                            quickLoginModel.getQuickArray().remove(i);
                        }
                        // Deleting a row above the selection moves the selection up with its row.
                        // When the selected row was deleted, a following row slides into that
                        // index and stays selected. If the last row went, the selection falls back
                        // to 0. Example: three entries with index 2 selected and deleted leave
                        // size 2, 2 is not below 2, so row 0 is selected. userId is not refreshed
                        // here, because the enter-game handler rebuilds it from selectPosition.
                        if (position < selectPosition) {
                            selectPosition--;
                            adapter.setSelectPosition(selectPosition);
                        } else if (selectPosition == position) {
                            if (position < quickLoginModel.getQuickArray().size()) {
                                adapter.setSelectPosition(position);
                                adapter.notifyDataSetChanged();
                            } else {
                                if (!quickLoginModel.getQuickArray().isEmpty()) {
                                    adapter.setSelectPosition(0);
                                    selectPosition = 0;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        lv_quickAccount.setAdapter(adapter);
        lv_quickAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps userId, the adapter highlight and selectPosition pointing at the same row.
                userId = TextUtils.isEmpty(quickLoginModel.getQuickArray().get(position).getUserId()) ? quickLoginModel.getQuickArray().get(position).getGuestId() : quickLoginModel.getQuickArray().get(position).getUserId();
                adapter.setSelectPosition(position);
                adapter.notifyDataSetChanged();
                selectPosition = position;
            }
        });

        loginDialog.findViewById(ResourceFinder.getId(ctx.get(), "tv_quick_login_enter_game")).setOnClickListener(new NoFastClickListenerGLog() {
            @Override
            public void onNoFastClick(View v) {
                //判断隐私政策是否已经同意
                if (!SharedPreferencesUtil.getSharedPreferencesValue(ctx.get(), "agreement_checkbox_selected", false)) {
                    noCheckDialog.show();
                    return;
                }
                // Requires a non-empty userId and a selectPosition inside the current list, since
                // deletions may have shrunk it.
                if (!TextUtils.isEmpty(userId) && quickLoginModel != null && quickLoginModel.getQuickArray() != null &&
                        quickLoginModel.getQuickArray().size() > 0 && selectPosition >= 0 && selectPosition < quickLoginModel.getQuickArray().size()) {
                    // isGuest and userId are rebuilt from the selected row, so values left stale
                    // by an earlier deletion are corrected before the login call.
                    isGuest = !TextUtils.isEmpty(quickLoginModel.getQuickArray().get(selectPosition).getGuestId());

                    Log.info(TAG, "user quick login");

                    userId = TextUtils.isEmpty(quickLoginModel.getQuickArray().get(selectPosition).getUserId()) ? quickLoginModel.getQuickArray().get(selectPosition).getGuestId() : quickLoginModel.getQuickArray().get(selectPosition).getUserId();
                    LoginController.getInstance().doQuickLogin(QuickLoginView.this, ctx.get(), userId, isGuest, new QuickLoginCallback() {
                        @Override
                        public void callBack(String invalidUserId) {
                            // A non-empty id marks the selected account as rejected. It is dropped
                            // from the store and from the list at selectPosition, then the same
                            // index or row 0 is reselected. Example: removing the only entry
                            // leaves the list empty and selectPosition unchanged.
                            if (!TextUtils.isEmpty(invalidUserId)) {
                                LoginController.getInstance().doQuickLoginRemove(ctx.get(), invalidUserId);
                                if (selectPosition < quickLoginModel.getQuickArray().size()) {
                                    quickLoginModel.getQuickArray().remove(selectPosition);
                                }
                                if (selectPosition < quickLoginModel.getQuickArray().size()) {
                                    adapter.setSelectPosition(selectPosition);
                                } else {
                                    if (!quickLoginModel.getQuickArray().isEmpty()) {
                                        adapter.setSelectPosition(0);
                                        selectPosition = 0;
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    // Reached when no entry is selectable, for instance after every account was
                    // deleted.
                    ToastUtil.showMessage(ctx.get(), "没有选择账号。");
                }
            }
        });

        loginDialog.findViewById(ResourceFinder.getId(ctx.get(), "tv_other_account_login")).setOnClickListener(new NoFastClickListenerGLog() {
            @Override
            public void onNoFastClick(View v) {
                // Hands control to LoginController to switch to logging in with a different
                // account.
                LoginController.getInstance().doQuickLoginOther();
            }
        });
    }


    /**
     * The system back key deliberately does nothing on this page; only the back icon calls doBack.
     */
    @Override
    public void onClickAndroidBack() {

    }

    @Override
    public String getPageName() {
        return "快速登录首页";
    }

    /**
     * Lets the login flow report an account id to drop; a null or empty id means nothing is
     * removed.
     */
    public interface QuickLoginCallback {
        void callBack(String invalidUserId);
    }
}
