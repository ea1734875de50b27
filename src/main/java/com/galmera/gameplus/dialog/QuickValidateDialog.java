/*
 * Hosts a web verification page for a login check and passes the code it produces back to the
 * login flow. The constructor takes a phone, a check-code id and page URL, an optional width and
 * height in dp, and an error callback. onCreate sizes the window, sets up the WebView and loads
 * the page. The page reports a code through a JavaScript object registered as VALIDATE, and
 * LoginController verifies it. On success the dialog closes; on failure it loads the next page URL
 * returned by the server and shows the returned message. A single WebViewClient shows a waiting
 * indicator during each load, keeps all navigation inside this WebView and reports load errors as
 * a toast.
 */
package com.galmera.gameplus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrizo.sdk.R;
import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.listener.NoFastClickListenerGLog;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.login.model.CheckCodeCallback;
import com.galmera.gameplus.utils.AndroidJSObject;
import com.galmera.gameplus.utils.DensityUtil;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.ToastUtil;
import com.galmera.gameplus.utils.log.Log;

/**
 * 快速验证凭证弹窗
 */

public class QuickValidateDialog extends Dialog {

    private String TAG = "QuickValidateDialog";
    /**
     * Replaced by the value that comes back with each failed verification, so the next code is
     * checked against the latest id.
     */
    private String checkCodeGuid;
    private String phone;
    private String checkCodeUrl;
    private String type;
    private String width;
    private String height;
    private ErrorCallback callback;
    private WebView webView;
    /**
     * Passed unchanged to doCheckCodeVerify; this dialog does not otherwise read it.
     */
    public boolean isOnlySmsPage = false;

    public QuickValidateDialog(Context context, String phone, String checkCodeGuid, String checkCodeUrl, String type, String width, String height, ErrorCallback callback, boolean isOnlySmsPage) {
        super(context, ResourceFinder.getStyleId(context, "gl_app_theme_light"));
        this.checkCodeGuid = checkCodeGuid;
        this.phone = phone;
        this.checkCodeUrl = checkCodeUrl;
        this.type = type;
        this.width = width;
        this.height = height;
        this.callback = callback;
        this.isOnlySmsPage = isOnlySmsPage;
    }

    /**
     * Reads the window's attributes, so it is called from onCreate after setContentView. Width and
     * height are dp strings converted to pixels, and an empty or null value falls back to 292 by
     * 218 dp. For example, a width of "300" and an empty height give dip2px(300) by dip2px(218). A
     * string that is not numeric makes Integer.parseInt throw NumberFormatException, which ends
     * onCreate.
     */
    private void setDialogSize() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = DensityUtil.dip2px(getContext(), TextUtils.isEmpty(width) ? 292.0F : Integer.parseInt(width));
        lp.height = DensityUtil.dip2px(getContext(), TextUtils.isEmpty(height) ? 218.0F : Integer.parseInt(height));
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_dialog_quick_validate);
        setCanceledOnTouchOutside(false);
        setDialogSize();
        webView = findViewById(R.id.webview_quick_validate);

        findViewById(R.id.iv_close).setOnClickListener(new NoFastClickListenerGLog() {

            @Override
            public void onNoFastClick(View v) {
                cancel();
            }
        });

        final WebSettings webSettings = webView.getSettings();
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true); // 支持js
        webSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        // A later call sets this to true, and that is the value in force when the page loads.
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSupportMultipleWindows(true);
        // 开启dom storage API 功能
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 不显示滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // 支持http和https混合使用
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setLongClickable(false);
        webView.setDrawingCacheEnabled(true);
        webView.setScrollbarFadingEnabled(false);
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0); // 调试包允许远程调试
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // The client is set before loadUrl, so the first page's start and finish events drive the
        // waiting indicator.
        webView.setWebViewClient(mWebViewClient);
        AndroidJSObject androidJSObject = new AndroidJSObject(new AndroidJSObject.JSCallback() {
            @Override
            public void callback(String checkCode) {
                // Runs with the current checkCodeGuid, which an earlier failure may have replaced.
                // The outer ErrorCallback and isOnlySmsPage are passed on for the controller's own
                // use.
                LoginController.getInstance().doCheckCodeVerify(QuickValidateDialog.this, getContext(), 2, checkCodeGuid, checkCode, phone, type, false, new CheckCodeCallback() {
                    @Override
                    public void callback(int code, String msg, String checkCodeGuid, String checkCodeUrl) {
                        Log.debug(TAG, "doCheckCodeLogin Callback," + "code = " + code + "," + "message = " + msg + "," + "url = " + checkCodeUrl);
                        // Code 0 is treated as success and closes the dialog; any other code keeps
                        // it open for another try on the next page, or closes it when none comes.
                        if (code == 0) {
                            cancel();
                        } else {
                            // The new id and URL that come back with a failure are stored, so the
                            // next code the page submits is checked against them.
                            QuickValidateDialog.this.checkCodeGuid = checkCodeGuid;
                            QuickValidateDialog.this.checkCodeUrl = checkCodeUrl;
                            if (TextUtils.isEmpty(checkCodeUrl)) {
                                cancel();
                                return;
                            }
                            webView.loadUrl(checkCodeUrl);
                            ToastUtil.showMessage(getContext(), msg);
                        }
                    }
                }, callback, isOnlySmsPage);
            }
        });
        // Pages call the bridge under the name VALIDATE. It is added before loadUrl, so it is
        // already there for the first page.
        webView.addJavascriptInterface(androidJSObject, "VALIDATE");
        webView.loadUrl(checkCodeUrl);

    }

    /**
     * The field is initialized during construction, so the client exists before onCreate assigns
     * it. Its callbacks use the outer dialog's context and webView field.
     */
    public WebViewClient mWebViewClient = new WebViewClient() {


        @Override
        public void onPageFinished(WebView view, String url) {
            // Pairs with showUI in onPageStarted; each load that starts must finish here for the
            // indicator to close.
            WaitingDialog.hideUI(getContext());
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This callback also fires for failed sub-resources, so a toast may appear while the
            // main page is still shown.
            ToastUtil.showMessage(getContext(), "加载失败，请关闭后重试。");
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP error responses for any request on the page come here as well, not only those
            // for the main document.
            ToastUtil.showMessage(getContext(), "加载失败，请关闭后重试。");
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every navigation inside this dialog's
            // WebView instead of handing it to another app.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The waiting dialog uses the style named by Config.loginStyle, looked up at each page
            // start.
            WaitingDialog.showUI(getContext(), ResourceFinder.getStyleId(getContext(), Config.loginStyle));
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时取消加载
            handler.cancel();
        }
    };
}
