/*
 * Callback that receives a request's response text on success or error text on failure.
 */
package com.cyvelix.internet;

public interface HttpRequestCallBack {
    void onSuccess(String response);

    void onFailure(String error);
}
