/*
 * Passed to UserDefinedDialogCallBack so a host dialog can report which button was pressed.
 */
package com.cyvelix.config.api;

/**
 * 接入方自定义弹出框的按钮点击
 */
public interface DialogBtnClickCallBack {
    void onPositiveBtnClick();

    void onNegativeBtnClick();
}
