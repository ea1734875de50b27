/*
 * Receives the final result of a login: code 0 for success, 1 for cancel, with the account data.
 */
package com.galmera.gameplus.callback;

import java.util.Map;

public interface LoginCallback {
    void callback(int code, String message, Map<String, String> data);
}
