/*
 * The server's login limit for an account: whether it is limited, and the notice to show.
 */
package com.galmera.gameplus.impl.object;

public class LimitDataResponse {

    private final int isLimit;
    private final String limitMsg;

    public LimitDataResponse(int isLimit, String limitMsg) {
        this.isLimit = isLimit;
        this.limitMsg = limitMsg;
    }

    public int getIsLimit() {
        return isLimit;
    }

    public String getLimitMsg() {
        return limitMsg;
    }
}
