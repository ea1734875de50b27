/*
 * Exercises LoginDialog against the LoginServer that StandInTest starts. Each test saves
 * remembered accounts, shows a fresh dialog and clicks its views. Each result the dialog reports
 * is kept as "code userId", with an empty id when no data comes, and the last data map is kept for
 * token checks. Rows are read through the quick-login list's adapter and checked against the
 * quick-login array in LoginData, in the same order. A row counts as selected when its text has
 * the gl_selected_text color. Server answers arrive asynchronously, so tests wait on them with
 * waitFor.
 */
package com.galmera.gameplus.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmera.gameplus.StandInTest;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.impl.object.LoginInfoModel;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.velrizo.sdk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoginDialogTest extends StandInTest {

    private final List<String> results = new ArrayList<>();
    private Map<String, String> lastData;
    private LoginDialog dialog;

    /**
     * Saves each id as a remembered login before the dialog is built. Ids saved later appear
     * earlier in the list, so show("alice", "bob") gives rows bob, alice.
     */
    private void show(String... remembered) {
        for (String id : remembered) {
            LoginData.save(activity, new LoginInfoModel(id, "", "t-" + id));
        }
        dialog = new LoginDialog(activity, ResourceFinder.getStyleId(activity, "gl_app_theme_light"));
        dialog.show(activity, (code, message, data) -> {
            // A cancel with no data is recorded as "1 ", and a login as, for example, "0 alice".
            results.add(code + " " + (data == null ? "" : data.get("userId")));
            lastData = data;
        });
    }

    /**
     * Sets the stored consent flag directly, so the enter-game click goes to the server without
     * the consent dialog that the consent test goes through.
     */
    private void consent(boolean given) {
        SharedPreferencesUtil.setSharedPreferences(activity, "agreement_checkbox_selected", given);
    }

    private ListView list() {
        return dialog.findViewById(R.id.lv_quick_login_account);
    }

    /**
     * Asks the adapter for a new row view each time, with no view to reuse. The row therefore
     * shows the adapter's present state, including selection after a click or delete.
     */
    private View rowView(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    private TextView row(int position) {
        return rowView(position).findViewById(R.id.tv_account);
    }

    /**
     * Checks the count, then each position in both the shown list and the stored quick-login
     * array, so the list and LoginData must change together.
     */
    private void assertRows(String... ids) {
        assertEquals(ids.length, list().getAdapter().getCount());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], row(i).getText().toString());
            assertEquals(ids[i], LoginData.getQuickLogin(activity).getQuickArray().get(i).getUserId());
        }
    }

    private boolean selected(int position) {
        return row(position).getCurrentTextColor() == activity.getColor(R.color.gl_selected_text);
    }

    private void click(int id) {
        later();
        dialog.findViewById(id).performClick();
    }

    /**
     * With nothing remembered, the dialog opens on the phone page. With two accounts, the newest,
     * bob, is first and selected.
     */
    @Test
    public void showsRememberedAccountsFirstSelectedElseTheOtherAccountPage() throws Exception {
        start();
        show();
        assertNotNull(dialog.findViewById(R.id.et_phone));
        show("alice", "bob");
        assertRows("bob", "alice");
        assertTrue(selected(0));
        assertFalse(selected(1));
    }

    @Test
    public void quickLoginAsksConsentThenLogsTheSelectedAccountIn() throws Exception {
        start("alice:pw", "bob:pw");
        // Known agreement URLs let the loop below match the pages that the consent links open.
        Config.AGREEMENT_URL_SERVICE = "https://agreement.test/service";
        Config.AGREEMENT_URL_PRIVACY = "https://agreement.test/privacy";
        show("alice", "bob");
        click(R.id.tv_quick_login_enter_game);
        Dialog consentDialog = ShadowDialog.getLatestDialog();
        TextView links = consentDialog.findViewById(R.id.tv_describe2);
        Set<String> opened = new HashSet<>();
        // Clicks every link span in the consent text. Each opens a dialog whose WebView's last
        // loaded URL is collected, and the set must hold exactly the two agreement URLs.
        for (ClickableSpan span : ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class)) {
            span.onClick(links);
            WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webview_agreement);
            opened.add(shadowOf(page).getLastLoadedUrl());
        }
        assertEquals(Set.of(Config.AGREEMENT_URL_SERVICE, Config.AGREEMENT_URL_PRIVACY), opened);
        // Cancel stores false for the consent flag and logs no one in.
        consentDialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(SharedPreferencesUtil.getSharedPreferencesValue(activity, "agreement_checkbox_selected", true));
        assertTrue(results.isEmpty());

        click(R.id.tv_quick_login_enter_game);
        // Confirming closes the consent dialog and stores true, but still gives no result; the
        // game is entered only on the next enter-game click.
        consentDialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(consentDialog.isShowing());
        assertTrue(SharedPreferencesUtil.getSharedPreferencesValue(activity, "agreement_checkbox_selected", false));
        assertTrue(results.isEmpty());

        // Position 1 is alice, since the rows run bob, alice.
        list().performItemClick(null, 1, 1);
        click(R.id.tv_quick_login_enter_game);
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of("0 alice"), results);
        // LoginServer issues a random UUID token on each successful login.
        assertFalse(lastData.get("token").isEmpty());
        assertFalse(dialog.isShowing());
    }

    /**
     * ghost is remembered but has no account on LoginServer, so its quick login gets code 2 with
     * the message checked below. The dialog drops that row, selects alice and reports nothing to
     * the game.
     */
    @Test
    public void anAccountTheServerNoLongerKnowsIsDroppedAndTheNextSelected() throws Exception {
        start("alice:pw");
        consent(true);
        show("alice", "ghost");
        click(R.id.tv_quick_login_enter_game);
        waitFor(() -> list().getAdapter().getCount() == 1);
        assertRows("alice");
        assertTrue(selected(0));
        assertEquals("账号已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
    }

    @Test
    public void deletingARowKeepsTheSelectedAccountOrSelectsTheFirst() throws Exception {
        start("bob:pw");
        consent(true);
        show("alice", "bob", "carol", "dave");
        // Rows run dave, carol, bob, alice. Position 3 selects alice, and deleting that selected
        // row moves the selection to the first row, dave.
        list().performItemClick(null, 3, 3);
        rowView(3).findViewById(R.id.iv_delete).performClick();
        assertRows("dave", "carol", "bob");
        assertTrue(selected(0));
        // Selecting bob and then deleting dave leaves bob selected, now at position 1, and
        // entering the game logs bob in.
        list().performItemClick(null, 2, 2);
        rowView(0).findViewById(R.id.iv_delete).performClick();
        assertRows("carol", "bob");
        assertTrue(selected(1));
        click(R.id.tv_quick_login_enter_game);
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of("0 bob"), results);
    }

    @Test
    public void closeCancelsBackKeyStaysAndOtherAccountGoesAndComesBack() throws Exception {
        start();
        show("alice");
        // The back key neither closes nor cancels the dialog.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        click(R.id.tv_other_account_login);
        assertNotNull(dialog.findViewById(R.id.et_phone));
        click(R.id.iv_back);
        assertNotNull(list());
        // Closing reports code 1 with no data, recorded as "1 ", and dismisses the dialog.
        click(R.id.iv_close);
        assertEquals(List.of("1 "), results);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginLimitHoldsTheResultBackOrShowsTheNoticeFirst() throws Exception {
        start("alice:pw", "bob:pw", "carol:pw", "limit=alice:账号已被限制登录", "notice=bob:今晚维护");
        // Turns on the limit query. LoginServer answers isLimit 1 with the message for limit=
        // users, and isLimit 0 with the message for notice= users.
        Config.LOGIN_LIMIT_ENABLE = "1";
        consent(true);
        // Rows run alice, bob, carol, so alice, the limited account, is selected first.
        show("carol", "bob", "alice");
        click(R.id.tv_quick_login_enter_game);
        // Waits until a dialog newer than the login dialog appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("账号已被限制登录", ((TextView) notice.findViewById(R.id.tv_describe1)).getText().toString());
        notice.findViewById(R.id.tv_confirm).performClick();
        // Confirming the limit notice leaves gl_autokey stored as empty. The default "t" would
        // come back only if the key were absent.
        assertEquals("", SharedPreferencesUtil.getSharedPreferencesValue(activity, "gl_autokey", "t"));
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());

        // bob has a notice, not a limit: the notice is shown, and his result waits until it is
        // confirmed.
        list().performItemClick(null, 1, 1);
        click(R.id.tv_quick_login_enter_game);
        waitFor(() -> ShadowDialog.getLatestDialog() != notice && ShadowDialog.getLatestDialog() != dialog);
        Dialog maintenance = ShadowDialog.getLatestDialog();
        assertEquals("今晚维护", ((TextView) maintenance.findViewById(R.id.tv_describe1)).getText().toString());
        assertTrue(results.isEmpty());
        maintenance.findViewById(R.id.tv_confirm).performClick();
        assertEquals(List.of("0 bob"), results);

        // A new dialog over the same stored accounts. carol, at position 2, has neither entry, so
        // LoginServer sends an empty message and her result comes without a dialog.
        show();
        list().performItemClick(null, 2, 2);
        click(R.id.tv_quick_login_enter_game);
        waitFor(() -> results.size() == 2);
        assertEquals("0 carol", results.get(1));
    }

    @Test
    public void withNoServerThePageShowsAMessage() throws Exception {
        start("alice:pw");
        // Stopping LoginServer makes the quick-login request fail. The page shows this as a
        // network toast while the dialog stays open.
        server.stop();
        consent(true);
        show("alice");
        click(R.id.tv_quick_login_enter_game);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());
    }
}
