/*
 * Receives the Activity and a ChoiceAttachmentItemClickCallBack for reporting the chosen source.
 */
package com.cyvelix.config.api;

import android.app.Activity;

/**
 * 接入方自定义的附件选择方式，设置后代替SDK自带的选择框
 */
public interface TicketChoiceAttachmentCallBack {
    void onChoiceAttachment(Activity activity, ChoiceAttachmentItemClickCallBack callBack);
}
