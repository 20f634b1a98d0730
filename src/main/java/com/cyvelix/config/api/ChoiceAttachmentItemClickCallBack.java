/*
 * Handed to a TicketChoiceAttachmentCallBack so a custom chooser can trigger the file path or the
 * camera path.
 */
package com.cyvelix.config.api;

/**
 * 选择附件的两种方式：相册或相机
 */
public interface ChoiceAttachmentItemClickCallBack {
    void choicePicturFromFile();

    void capturePictureFromCamera();
}
