/*
 * Receives the final result of a login (0 success, 1 cancelled) and hands it on to the game.
 */
package com.galmera.gameplus.login.model;

import java.util.Map;

public interface LoginConfirm {
    void confirm(int code, String message, Map<String, String> data);
}
