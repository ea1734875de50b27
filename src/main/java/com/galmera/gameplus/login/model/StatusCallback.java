/*
 * Receives each step's status from a login manager: a page to show, a message, or close.
 */
package com.galmera.gameplus.login.model;

import java.util.Map;

public interface StatusCallback {
    int OK = 0;
    int FAIL = 1;
    int QUICK_LOGIN = 2;
    int SMS_LOGIN = 3;
    int CLOSE = 4;
    int SMS_SENT = 5;
    int REAL_NAME = 6;
    int RESET_PASSWORD = 7;
    int SET_PASSWORD = 8;

    void callback(int status, String message, Map<String, String> data);
}
