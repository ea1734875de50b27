/*
 * Remembers logins in the SDK's preferences: the last login, the list of accounts for quick
 * login (newest first, one entry per id) and the last token under "gl_autokey".
 */
package com.galmera.gameplus.login;

import android.content.Context;
import android.text.TextUtils;

import com.galmera.gameplus.impl.object.LoginInfoModel;
import com.galmera.gameplus.impl.object.QuickLoginModel;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.log.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers over SharedPreferencesUtil. Every read parses the stored JSON afresh and every
 * write replaces the whole value, so callers get new lists they may change freely.
 */
public class LoginData {

    private static final String TAG = "LoginData";
    private static final String KEY_LOGIN = "gl_login_info";
    private static final String KEY_QUICK = "gl_quick_login";

    public static LoginInfoModel getLoginInfo(Context context) {
        // Returns null both when nothing is stored and when the stored text is not valid JSON.
        String json = SharedPreferencesUtil.getSharedPreferencesValue(context, KEY_LOGIN, "");
        try {
            return TextUtils.isEmpty(json) ? null : LoginInfoModel.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            Log.debug(TAG, "bad login info: " + e.getMessage());
            return null;
        }
    }

    public static QuickLoginModel getQuickLogin(Context context) {
        List<LoginInfoModel> list = new ArrayList<>();
        try {
            // An unparsable list yields an empty model; if one element fails, the entries parsed
            // before it are kept.
            JSONArray array = new JSONArray(SharedPreferencesUtil.getSharedPreferencesValue(context, KEY_QUICK, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(LoginInfoModel.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.debug(TAG, "bad quick login list: " + e.getMessage());
        }
        return new QuickLoginModel(list);
    }

    /**
     * Writes the last login and its token, then moves the account to the front. With a saved list
     * [A, B], saving B gives [B, A], and then saving a new C gives [C, B, A].
     */
    public static void save(Context context, LoginInfoModel model) {
        SharedPreferencesUtil.setSharedPreferences(context, KEY_LOGIN, model.toJson().toString());
        SharedPreferencesUtil.setSharedPreferences(context, "gl_autokey", model.getToken());
        List<LoginInfoModel> list = getQuickLogin(context).getQuickArray();
        remove(list, id(model));
        list.add(0, model);
        saveQuickLogin(context, list);
    }

    public static void removeQuickLogin(Context context, String id) {
        List<LoginInfoModel> list = getQuickLogin(context).getQuickArray();
        remove(list, id);
        saveQuickLogin(context, list);
    }

    /**
     * Forgets the last login and its token but leaves the quick login list intact.
     */
    public static void clear(Context context) {
        SharedPreferencesUtil.setSharedPreferences(context, KEY_LOGIN, "");
        SharedPreferencesUtil.setSharedPreferences(context, "gl_autokey", "");
    }

    /**
     * The key that identifies an account in the list: the user id, or the guest id when the user
     * id is null or empty; for example ("", "g7") gives "g7".
     */
    public static String id(LoginInfoModel model) {
        return TextUtils.isEmpty(model.getUserId()) ? model.getGuestId() : model.getUserId();
    }

    /**
     * Removes every entry with the same id, not only the first.
     */
    private static void remove(List<LoginInfoModel> list, String id) {
        Iterator<LoginInfoModel> it = list.iterator();
        while (it.hasNext()) {
            if (id(it.next()).equals(id)) {
                it.remove();
            }
        }
    }

    private static void saveQuickLogin(Context context, List<LoginInfoModel> list) {
        JSONArray array = new JSONArray();
        for (LoginInfoModel model : list) {
            array.put(model.toJson());
        }
        SharedPreferencesUtil.setSharedPreferences(context, KEY_QUICK, array.toString());
    }
}
