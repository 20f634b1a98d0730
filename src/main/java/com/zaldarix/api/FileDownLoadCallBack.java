/*
 * One-method callback that DownLoadAPI invokes with the file name it was given.
 */
package com.zaldarix.api;

/**
 * 语音文件下载结束，在主线程回调
 */
public interface FileDownLoadCallBack {
    void onResult(String fileName);
}
