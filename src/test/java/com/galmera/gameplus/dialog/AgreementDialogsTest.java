/*
 * Drives the two agreement dialogs under Robolectric, calling their WebView clients by hand
 * because no page really loads. AgreementDialog loads a URL, stays hidden until the page finishes,
 * closes on its close button and closes when a load finishes with an empty URL.
 * AgreementOperationDialog loads HTML, opens tapped links in a further dialog, ignores the back
 * key and reports agree or disagree to its listener, with agreement saved in preferences. Both
 * tests share one Activity and one style found by name.
 */
package com.galmera.gameplus.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.velrizo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgreementDialogsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * ResourceFinder gives 0 if the app has no style by this name.
     */
    private final int style = ResourceFinder.getStyleId(activity, "gl_app_theme_light");
    /**
     * Collects each reported choice in order; JUnit makes a new instance per test, so it starts
     * empty in each.
     */
    private final List<Boolean> choices = new ArrayList<>();

    @Test
    public void agreementDialogShowsItsPageOnceLoadedAndOpensOnceAtATime() {
        AgreementDialog dialog = new AgreementDialog(activity, style);
        dialog.setContentUrl("https://agreement.test/service");
        dialog.show();
        WebView webView = dialog.findViewById(R.id.webview_agreement);
        View window = dialog.getWindow().getDecorView();
        assertEquals("https://agreement.test/service", shadowOf(webView).getLastLoadedUrl());
        // Calling show() again while the dialog is open and its page has not finished keeps the
        // window invisible.
        dialog.show();
        assertEquals(View.INVISIBLE, window.getVisibility());

        // Finishing the load by hand is what makes the window visible.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://agreement.test/service");
        assertEquals(View.VISIBLE, window.getVisibility());

        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        // After the close button dismisses it, the same dialog can be shown again.
        dialog.show();
        assertTrue(dialog.isShowing());

        // A finish with an empty URL dismisses the dialog.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
        assertFalse(dialog.isShowing());
    }

    /**
     * Builds, shows and finishes the load with about:blank, so the returned dialog is open and its
     * choices go into the shared list.
     */
    private AgreementOperationDialog operationDialog(String html) {
        AgreementOperationDialog dialog = new AgreementOperationDialog(activity, style);
        dialog.setContentUrl(html);
        dialog.setOperationListener(choices::add);
        dialog.show();
        WebView webView = dialog.findViewById(R.id.webview_agreement);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        return dialog;
    }

    @Test
    public void agreementOperationDialogReportsTheChoiceAndOpensLinksApart() {
        String html = "<a href=\"https://agreement.test/privacy\">隐私政策</a>";
        AgreementOperationDialog dialog = operationDialog(html);
        WebView webView = dialog.findViewById(R.id.webview_agreement);
        // HTML goes through loadDataWithBaseURL, not loadUrl.
        assertEquals(html, shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertTrue(dialog.isShowing());
        // Returning true means the dialog handles the link itself: the newest dialog loads the
        // link, while the first one keeps its HTML.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://agreement.test/privacy"));
        WebView linkView = ShadowDialog.getLatestDialog().findViewById(R.id.webview_agreement);
        assertEquals("https://agreement.test/privacy", shadowOf(linkView).getLastLoadedUrl());
        assertEquals(html, shadowOf(webView).getLastLoadDataWithBaseURL().data);

        // A full back press, down then up, leaves the dialog open.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.bt_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(SharedPreferencesUtil.getSharedPreferencesValue(activity, "agreement_checkbox_selected", false));

        // Disagreeing reports false but does not clear the true saved by the earlier agreement.
        operationDialog(html).findViewById(R.id.bt_disagree).performClick();
        assertTrue(SharedPreferencesUtil.getSharedPreferencesValue(activity, "agreement_checkbox_selected", false));
        assertEquals(List.of(true, false), choices);

        // Empty HTML dismisses the dialog without reporting a choice, so the count stays at two.
        assertTrue(shadowOf(operationDialog("")).hasBeenDismissed());
        assertEquals(2, choices.size());
    }
}
