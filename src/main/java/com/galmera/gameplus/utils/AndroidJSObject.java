/*
 * The bridge a check page calls as VALIDATE.submit(checkCode). The bridge runs on a WebView
 * thread, so the code is handed to the callback on the main looper.
 */
package com.galmera.gameplus.utils;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

public class AndroidJSObject {

    private final JSCallback callback;

    public AndroidJSObject(JSCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void submit(final String checkCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.callback(checkCode);
            }
        });
    }

    public interface JSCallback {
        void callback(String checkCode);
    }
}
