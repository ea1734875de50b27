/*
 * One remembered login: user id, guest id and token, stored as JSON.
 */
package com.galmera.gameplus.impl.object;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Immutable record of one login; toJson writes and fromJson reads the keys userId, guestId and
 * token.
 */
public class LoginInfoModel {

    private final String userId;
    private final String guestId;
    private final String token;

    public LoginInfoModel(String userId, String guestId, String token) {
        this.userId = userId;
        this.guestId = guestId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getGuestId() {
        return guestId;
    }

    public String getToken() {
        return token;
    }

    public JSONObject toJson() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("guestId", guestId);
        map.put("token", token);
        return new JSONObject(map);
    }

    public static LoginInfoModel fromJson(JSONObject json) {
        // Missing keys read as empty strings, so a stored guest login comes back with an empty
        // user id.
        return new LoginInfoModel(json.optString("userId"), json.optString("guestId"), json.optString("token"));
    }
}
