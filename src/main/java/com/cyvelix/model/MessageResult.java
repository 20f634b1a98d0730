package com.cyvelix.model;

/**
 * 文件下载结果，errorStatus 为 0 表示成功
 */
public class MessageResult {
    private int errorStatus;

    public MessageResult(int errorStatus) {
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
