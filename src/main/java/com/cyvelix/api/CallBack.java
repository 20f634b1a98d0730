/*
 * Each outcome delivers a single String; ExampleHost's init callback treats either one as
 * completion.
 */
package com.cyvelix.api;

/**
 * 初始化及推送Token请求的结果回调
 */
public interface CallBack {
    void onSuccess(String result);

    void onFailure(String result);
}
