/*
 * Receives a title, a body, two button labels and a DialogBtnClickCallBack for reporting the
 * result.
 */
package com.cyvelix.config.api;

import android.app.Activity;

/**
 * 接入方自定义的弹出框，设置后代替SDK自带的弹出框
 */
public interface UserDefinedDialogCallBack {
    void onShowUserDefinedDialog(Activity activity, String title, String content, String leftText, String rightText, DialogBtnClickCallBack callBack);
}
