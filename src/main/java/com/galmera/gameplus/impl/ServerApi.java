/*
 * Requests to the game's login server at Config.SERVER_URL: form fields are posted on a
 * background thread and the answer {"code":int,"msg":str,"data":{...}} is handed back on the main
 * looper. A request that gets no answer is reported with code -1.
 */
package com.galmera.gameplus.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galmera.gameplus.callback.HttpDefaultCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.impl.object.LimitDataResponse;
import com.galmera.gameplus.impl.object.LoginInfoModel;
import com.galmera.gameplus.login.LoginData;
import com.galmera.gameplus.utils.log.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ServerApi {

    private static final String TAG = "ServerApi";

    /**
     * Starts a new thread per call; tag is only written to the log. The callback is posted to the
     * main thread whether the request succeeded or not.
     */
    public static void request(Object tag, Context context, final String path, final Map<String, String> params, final HttpDefaultCallback<JSONObject> callback) {
        Log.debug(TAG, "request " + path + " from " + tag);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These defaults remain when any step below throws, for example on a timeout, an
                // error status (HttpURLConnection throws from getInputStream for 4xx and 5xx) or
                // an answer without an integer "code".
                int code = -1;
                String msg = "网络连接失败，请稍后重试";
                JSONObject data = null;
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Builds a url-encoded form body with no ampersand before the first pair,
                        // so {phone=1, type=sms} becomes "phone=1&type=sms" in the map's iteration
                        // order. A null value is sent as the text "null".
                        body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }
                    // The path is appended directly to SERVER_URL, so the base must carry its own
                    // trailing separator; for example a base ending in "/" plus "login".
                    HttpURLConnection conn = (HttpURLConnection) new URL(Config.SERVER_URL + path).openConnection();
                    // Connecting and reading each give up after ten seconds.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Copies the body into memory until read reports end of stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    JSONObject answer = new JSONObject(out.toString("UTF-8"));
                    code = answer.getInt("code");
                    // msg and data are optional: a missing "msg" gives an empty string, and a
                    // missing or non-object "data" gives null.
                    msg = answer.optString("msg");
                    data = answer.optJSONObject("data");
                } catch (Exception e) {
                    Log.debug(TAG, path + " failed: " + e);
                }
                final int finalCode = code;
                final String finalMsg = msg;
                final JSONObject finalData = data;
                // The results are copied into finals and posted to the main looper, so callbacks
                // may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(finalCode, finalMsg, finalData);
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the "limit" endpoint about the last saved account, sending an empty userId when nothing
     * is saved. A missing data object yields a null response, and a missing isLimit reads as 0.
     */
    public static void getLimitData(Object tag, Context context, final HttpDefaultCallback<LimitDataResponse> callback) {
        LoginInfoModel info = LoginData.getLoginInfo(context);
        Map<String, String> params = new HashMap<>();
        params.put("userId", info != null ? info.getUserId() : "");
        request(tag, context, "limit", params, new HttpDefaultCallback<JSONObject>() {
            @Override
            public void callback(int code, String message, JSONObject model) {
                callback.callback(code, message, model == null ? null : new LimitDataResponse(model.optInt("isLimit"), model.optString("limitMsg")));
            }
        });
    }
}
