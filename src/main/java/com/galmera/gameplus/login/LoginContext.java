/*
 * The login session: the last login answer (userId, guestId, token and the account's flags) and
 * the page last shown.
 */
package com.galmera.gameplus.login;

import java.util.HashMap;
import java.util.Map;

public class LoginContext {
    public Map<String, String> data = new HashMap<>();
    public int page;
}
