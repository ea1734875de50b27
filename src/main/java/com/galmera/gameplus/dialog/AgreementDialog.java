/*
 * Shows an agreement page loaded from a URL inside a dialog, and keeps the window invisible until
 * the page finishes loading. The URL must be set through setContentUrl before the first show,
 * because onCreate reads it only once, when the dialog is first shown. A flag is set in show and
 * cleared in dismiss, back press and the close button, so repeated show calls do not stack the
 * same dialog.
 */
package com.galmera.gameplus.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrizo.sdk.R;
import com.galmera.gameplus.utils.log.Log;

/**
 * 用户协议二级页面
 */

public class AgreementDialog extends BaseDialog {

    private String contentUrl;
    /**
     * True from a successful show until the dialog is closed by any path; show returns early while
     * it is set.
     */
    private boolean isDialogShowing;

    public AgreementDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void dismiss() {
        // Clearing the flag before super.dismiss lets a later show open the dialog again.
        isDialogShowing = false;
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        isDialogShowing = false;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.gl_dialog_agreement);
        if (getWindow() != null) {
            // The window stays hidden until onPageFinished reveals it, so the user never sees the
            // WebView while it is still empty.
            getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }

        final WebView webView = findViewById(R.id.webview_agreement);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDialogShowing = false;
                // The flag is cleared here as well, so the guard in show is reset when the dialog
                // is closed through cancel.
                cancel();
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextZoom(100);
        // contentUrl is read only at this point, so a value set after the first show is not
        // loaded.
        webView.loadUrl(contentUrl);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Returning true tells WebView that the app has handled the crashed renderer, so
                // the app process is not killed along with it.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 页面开始加载时执行的操作
                super.onPageStarted(view, url, favicon);

                Log.debug("AgreementDialog", "onPageStarted： " + System.currentTimeMillis());
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                // 页面加载完成后执行的操作
                super.onPageFinished(view, url);
                Log.debug("AgreementDialog", "onPageFinished： " + System.currentTimeMillis() + "url: " + url);
                // An empty finished URL closes the dialog instead of revealing an empty page.
                if (url == null || url.isEmpty()) {
                    Log.debug("AgreeOperaDialog", "url is empty");
                    dismiss();
                    return;
                }
                if (getWindow() != null) {
                    getWindow().getDecorView().setVisibility(View.VISIBLE);
                }
            }
        });
        Log.debug("AgreementDialog", System.currentTimeMillis() + "contentUrl: " + contentUrl);
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    @Override
    public void show() {
        if (isDialogShowing) {
            return;
        }
        // The flag is set before super.show, which runs onCreate on the first show.
        isDialogShowing = true;
        super.show();
    }

    @Override
    public String getPageName() {
        return "用户服务内页";
    }
}
