/*
 * Called when the server asks for a check before it sends an SMS code.
 */
package com.galmera.gameplus.login.model;

public interface RiskCtrlInterface {
    void onCheckCode(String checkCodeGuid, String checkCodeUrl);
}
