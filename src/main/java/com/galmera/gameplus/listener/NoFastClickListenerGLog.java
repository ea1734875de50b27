/*
 * Wraps a click handler so that clicks the FastClickChecker reports as too quick are dropped. For
 * each accepted click it runs the subclass handler first and then logs a page view built from the
 * view's content description.
 */
package com.galmera.gameplus.listener;

import android.util.Log;
import android.view.View;

import com.galmera.gameplus.utils.FastClickChecker;
import com.galmera.gameplus.utils.GalmeRaLogUtil;
import com.galmera.gameplus.utils.StringUtils;

/**
 * 防止快速重复点击的监听回调，点击后根据 contentDescription 记录pv日志
 */

public abstract class NoFastClickListenerGLog implements View.OnClickListener {

    // 点击间隔时间判断类
    private final FastClickChecker checker = new FastClickChecker();

    /**
     * path 为空时直接return不上报；path 以 "-" 分隔时取第一段作为 pageName
     */
    private void pageUILog(View elementView) {
        if (elementView.getContext() == null) {
            return;
        }

        try {
            if (elementView.getContentDescription() == null) {
                return;
            }
            String path = elementView.getContentDescription().toString();
            if (StringUtils.isEmpty(path)) {
                return;
            }
            String pageName = "";
            String[] split = path.split("-");
            // Only a description with at least one "-" gives a page name. For example, "login-pwd"
            // logs page "login" with path "login-pwd", while "login" logs an empty page name.
            if (split != null && split.length > 1) {
                pageName = split[0];
            }
            GalmeRaLogUtil.pageUiLog(pageName, path);
        } catch (Exception e) {
            Log.e("pvlog", e.getMessage());
        }
    }

    public abstract void onNoFastClick(View v);

    @Override
    public void onClick(View view) {
        // The checker field is per listener instance, so the timing window is not shared between
        // views that use different listener objects.
        if (!checker.isFastClick()) {
            onNoFastClick(view);
            pageUILog(view);
        }
    }
}
