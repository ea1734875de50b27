/*
 * An example game screen: it points the SDK at the login server named by its "server" extra,
 * shows the login dialog and puts the result it gets on the screen.
 */
package com.galmera.gameplus.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.galmera.gameplus.callback.LoginCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.login.LoginDialog;
import com.galmera.gameplus.utils.ResourceFinder;

import java.util.Map;

public class ExampleActivity extends Activity {

    TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        result = new TextView(this);
        setContentView(result);
        Config.SERVER_URL = getIntent().getStringExtra("server");
        Config.AGREEMENT_URL_SERVICE = Config.SERVER_URL + "agreement?name=service";
        Config.AGREEMENT_URL_PRIVACY = Config.SERVER_URL + "agreement?name=privacy";
        new LoginDialog(this, ResourceFinder.getStyleId(this, "gl_app_theme_light")).show(this, new LoginCallback() {
            @Override
            public void callback(int code, String message, Map<String, String> data) {
                result.setText(code == 0 ? "logged in as " + data.get("userId") : "login result " + code + ": " + message);
            }
        });
    }
}
