/*
 * Receives a server answer: its code, its message and the model parsed from it.
 */
package com.galmera.gameplus.callback;

public interface HttpDefaultCallback<T> {
    void callback(int code, String message, T model);
}
