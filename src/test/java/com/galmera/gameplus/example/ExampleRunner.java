/*
 * Runs the example: starts the login server stand-in and ExampleActivity, prints the login page
 * shown and the texts on it, then closes it and prints what the game got.
 * mvn -B test -Dtest=ExampleRunner
 */
package com.galmera.gameplus.example;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmera.gameplus.stub.LoginServer;
import com.velrizo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    /**
     * Prints every TextView under the view depth-first, in child order. It shows the view's text,
     * or its hint in brackets when the text is empty, so empty input fields still show what they
     * ask for.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port. url() reads back the bound port, which is
        // passed to the activity as the "server" extra.
        LoginServer server = new LoginServer(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class).putExtra("server", server.url());
        // setup() takes the activity through create, start and resume, so the dialog it opened is
        // already the latest dialog on the next line.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("login page: " + ShadowLog.getLogsForTag("LoginView").get(0).msg);
        print(dialog.getWindow().getDecorView());
        // After the close click, the activity's result view is read to show what the game
        // received.
        dialog.findViewById(R.id.iv_close).performClick();
        System.out.println("the game shows: " + activity.result.getText());
        server.stop();
    }
}
