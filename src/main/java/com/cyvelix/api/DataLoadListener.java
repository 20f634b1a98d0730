/*
 * Single-method listener that is handed one MessageResult per completed load.
 */
package com.cyvelix.api;

import com.cyvelix.model.MessageResult;

/**
 * 文件下载结果回调，在主线程执行
 */
public interface DataLoadListener {
    void onLoadData(MessageResult result);
}
