/*
 * Receives the Activity showing the button; it is stored through HelpCenterActivityUIConfig.
 */
package com.cyvelix.config.api;

import android.app.Activity;

/**
 * 帮助中心右上角按钮的点击，设置后代替打开反馈列表
 */
public interface HelpCenterTopRightBtnCallBack {
    void onTopRightBtnClick(Activity activity);
}
