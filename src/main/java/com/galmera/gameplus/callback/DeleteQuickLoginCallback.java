/*
 * Receives the row index whose delete control was tapped in the quick login list.
 */
package com.galmera.gameplus.callback;

public interface DeleteQuickLoginCallback {
    void onClick(int position);
}
