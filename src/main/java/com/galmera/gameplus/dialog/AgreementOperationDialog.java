/*
 * Shows agreement text as HTML in a dialog and makes the user choose agree or disagree, then
 * reports the choice to a registered listener. The HTML string is passed in through setContentUrl
 * and loaded when onCreate runs at the first show. The window stays invisible until the page
 * finishes loading, and the dialog closes instead if the string was empty. Links to http or https
 * pages inside the text open in a separate AgreementDialog and do not replace the text. The back
 * key is swallowed, so the two buttons, or the close on empty content (which calls no listener),
 * are the only ways out.
 */
package com.galmera.gameplus.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velrizo.sdk.R;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.log.Log;

/**
 * 用户协议弹窗
 */

public class AgreementOperationDialog extends BaseDialog {

    /**
     * Holds markup that is rendered as text/html, not fetched from a server; it is set through
     * setContentUrl.
     */
    private String contentData;
    /**
     * Optional: when it is null, both buttons skip the callback but still close the dialog.
     */
    private AgreementOperationListener listener;

    public AgreementOperationDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.gl_dialog_agreement_action);
        if (getWindow() != null) {
            getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }

        final WebView webView = findViewById(R.id.webview_agreement);
        TextView btAgree = findViewById(R.id.bt_agree);
        TextView btDisagree = findViewById(R.id.bt_disagree);

        btAgree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 用户点击同意，同时勾选用户协议复选框
                SharedPreferencesUtil.setSharedPreferences(getContext(), "agreement_checkbox_selected", true);
                // The stored flag is written before the listener runs, so a listener that reads it
                // already sees true; the disagree button leaves the flag unchanged.
                if (listener != null) {
                    listener.onOperateCallback(true);
                }
                cancel();
            }
        });

        btDisagree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOperateCallback(false);
                }
                cancel();
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextZoom(100);
        // The markup is loaded with a null base URL, so it has no site to resolve relative links
        // against; only absolute links lead anywhere.
        webView.loadDataWithBaseURL(null, contentData, "text/html","UTF-8", null);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A tapped http or https link opens in a new AgreementDialog, and returning true
                // keeps this WebView on the agreement text. Any other scheme falls through to the
                // default handling.
                if ((url.startsWith("http:") || url.startsWith("https:")) && view != null && view.getContext() != null) {
                    // The new dialog uses the gl_app_theme_light style, looked up by name, and is
                    // handed the tapped URL before it is shown, because its onCreate reads that
                    // URL.
                    AgreementDialog agreementDialog = new AgreementDialog(view.getContext(), ResourceFinder.getStyleId(getContext(), "gl_app_theme_light"));
                    agreementDialog.setContentUrl(url);
                    agreementDialog.show();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // As in AgreementDialog, returning true keeps the app process alive after the
                // renderer crashes.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 页面开始加载时执行的操作
                super.onPageStarted(view, url, favicon);
                Log.debug("AgreeOperaDialog", "onPageStarted： " + System.currentTimeMillis());
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                // 页面加载完成后执行的操作
                super.onPageFinished(view, url);
                Log.debug("AgreeOperaDialog", "onPageFinished： " + System.currentTimeMillis());
                // The check is made on the markup held here, not on the finished url. Closing the
                // dialog at this point calls no listener, so the caller gets neither choice.
                if (contentData == null || contentData.isEmpty()) {
                    Log.debug("AgreeOperaDialog", "contentData is empty");
                    dismiss();
                    return;
                }
                
                if (getWindow() != null) {
                    getWindow().getDecorView().setVisibility(View.VISIBLE);
                }
            }
        });
        Log.debug("AgreementDialog", System.currentTimeMillis() + "contentUrl: " + contentData);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key keeps the dialog open until one of the buttons is pressed.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setContentUrl(String contentData) {
        this.contentData = contentData;
    }

    public void setOperationListener(AgreementOperationListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // Unlike AgreementDialog, there is no showing guard here; show simply passes the call on.
        super.show();
    }

    @Override
    public String getPageName() {
        return "用户服务内页";
    }

    public interface AgreementOperationListener {

        /**
         * Receives true for agree and false for disagree, and is called before the dialog is
         * cancelled.
         */
        void onOperateCallback(boolean isChecked);

    }
}
