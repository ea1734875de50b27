/*
 * The remembered accounts shown on the quick login page, newest first.
 */
package com.galmera.gameplus.impl.object;

import java.util.List;

public class QuickLoginModel {

    private final List<LoginInfoModel> quickArray;

    public QuickLoginModel(List<LoginInfoModel> quickArray) {
        this.quickArray = quickArray;
    }

    public List<LoginInfoModel> getQuickArray() {
        return quickArray;
    }
}
