/*
 * A message dialog with up to two describing texts and a confirm and a cancel button. Texts that
 * are not set hide their views; links in the second text are clickable. As a custom alert dialog
 * it also closes itself after a button's listener has run.
 */
package com.galmera.gameplus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.velrizo.sdk.R;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.utils.ResourceFinder;

/**
 * A dialog built only through Builder, which fills the common layout and wires both buttons; its
 * page name is fixed.
 */
public class CommonDialog extends BaseDialog {

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public String getPageName() {
        return "CommonDialog";
    }

    public interface OnClickListener {
        void onClick(Dialog dialog, View view);
    }

    public static class Builder {

        private final Context context;
        private String describe1;
        private CharSequence describe2;
        /**
         * Boxed so that null means the second text keeps the theme's default link highlight
         * colour.
         */
        private Integer highlightColor;
        private String confirmStr;
        private String cancelStr;
        private OnClickListener confirmListener;
        private OnClickListener cancelListener;
        /**
         * When true, every button tap dismisses the dialog after the listener has run; when false
         * the dialog stays open unless the listener closes it.
         */
        private boolean isCustomAlertDialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDescribe1(String describe1) {
            this.describe1 = describe1;
            return this;
        }

        public Builder setDescribe2(CharSequence describe2) {
            this.describe2 = describe2;
            return this;
        }

        public Builder setHighlightColor(int highlightColor) {
            this.highlightColor = highlightColor;
            return this;
        }

        public Builder setConfirmStr(String confirmStr) {
            this.confirmStr = confirmStr;
            return this;
        }

        public Builder setConfirmOnClickListener(OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public Builder setCancelStr(String cancelStr) {
            this.cancelStr = cancelStr;
            return this;
        }

        public Builder setCancelOnClickListener(OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder isCustomAlertDialog(boolean isCustomAlertDialog) {
            this.isCustomAlertDialog = isCustomAlertDialog;
            return this;
        }

        public CommonDialog create() {
            // The theme is looked up by the style name in Config.loginStyle at creation time, so
            // changing that setting only affects dialogs created afterwards.
            CommonDialog dialog = new CommonDialog(context, ResourceFinder.getStyleId(context, Config.loginStyle));
            dialog.setContentView(R.layout.gl_dialog_common);
            // Touching outside does not close the dialog; only the buttons, or code, dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            setText(dialog, R.id.tv_describe1, describe1);
            TextView describe2View = setText(dialog, R.id.tv_describe2, describe2);
            // Link movement lets spans in the second text, such as URL spans, react to taps.
            describe2View.setMovementMethod(LinkMovementMethod.getInstance());
            if (highlightColor != null) {
                describe2View.setHighlightColor(highlightColor);
            }
            setButton(dialog, R.id.tv_confirm, confirmStr, confirmListener);
            setButton(dialog, R.id.tv_cancel, cancelStr, cancelListener);
            return dialog;
        }

        /**
         * Sets the text and hides the view when the text is null or empty, then returns the view
         * so callers can keep configuring it. For example, a dialog with no cancel string shows
         * only the confirm button.
         */
        private TextView setText(Dialog dialog, int id, CharSequence text) {
            TextView view = dialog.findViewById(id);
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return view;
        }

        private void setButton(final Dialog dialog, int id, CharSequence text, final OnClickListener listener) {
            setText(dialog, id, text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A button without a listener still dismisses a custom alert dialog.
                    if (listener != null) {
                        listener.onClick(dialog, v);
                    }
                    if (isCustomAlertDialog) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
