/*
 * Receives an error that never reached the server's verdict, such as a request that failed.
 */
package com.galmera.gameplus.callback;

public interface ErrorCallback {
    void callback(int code, String message);
}
