/*
 * Start receives the screen and a message text; finish receives only the screen.
 */
package com.cyvelix.config.api;

import android.app.Activity;

/**
 * 接入方自定义的加载框，设置后代替SDK自带的加载框
 */
public interface HttpRequestLoadingDialogCallBack {
    void onHttpRequestStart(Activity activity, String content);

    void onHttpRequestFinish(Activity activity);
}
