/*
 * Receives the verdict on a check code; a failure carries the next check's guid and url.
 */
package com.galmera.gameplus.login.model;

public interface CheckCodeCallback {
    void callback(int code, String msg, String checkCodeGuid, String checkCodeUrl);
}
