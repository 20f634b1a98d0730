/*
 * Sends user-initialization, push-token and custom-field requests to the help desk server, and
 * starts file downloads through a background task. Each network method takes its URL from
 * NewSDKInterface, makes a new Volley queue, adds one request, and stops that queue in both the
 * success and the error listener, so the queue ends after one response. initUserInfo is the only
 * method that validates input first and writes results into SDKPreference. The token methods read
 * appid and email from the stored UserInfo. Where a method takes a callback, that callback may be
 * null.
 */
package com.cyvelix.internet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.cyvelix.api.CallBack;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.init.UserInfo;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.utils.Utils;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers. Each network call creates its own request queue rather than sharing one, and
 * stops it once its one response has arrived.
 */
public class NetCloud {
    /**
     * Returns at once; FileAsyncTask receives path and fileName, in that order, as its execute
     * arguments, and the listener at construction.
     */
    public static void sendGetFileRequest(Context context, String path, String fileName, DataLoadListener listener) {
        FileAsyncTask fileAsyncTask = new FileAsyncTask(context, listener);
        fileAsyncTask.execute(path, fileName);
    }

    /**
     * email and phone are checked only when non-empty, so null or empty values skip validation.
     * The body actually posted is the map from HttpRequestParams.getPostParams, read when Volley
     * builds the request.
     */
    public static void initUserInfo(final Context context, final CallBack callBack, String email, String phone, String appid) {
        String url = NewSDKInterface.getInitTicketUserApi(context);
        // A non-empty email that fails Utils.isEmail ends the call with a JSON failure such as
        // {"error":"..."}, and nothing is sent.
        if (!TextUtils.isEmpty(email) && !Utils.isEmail(email)) {
            if (callBack != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("error", "邮箱格式不正确");
                    callBack.onFailure(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returning here skips the phone check as well, so only the first invalid field is
            // reported.
            return;
        }

        if (!TextUtils.isEmpty(phone) && !Utils.isPhoneNumber(phone)) {
            if (callBack != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("error", "手机格式不正确");
                    callBack.onFailure(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        }


        // Each call gets its own queue, and the code never shares it. Both listeners stop it, so
        // its threads end after this single request.
        final RequestQueue mRequestQueue = Volley.newRequestQueue(context);
        StringRequest request = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stopping comes before parsing, so the queue is shut down even when the JSON
                // handling below throws.
                mRequestQueue.stop();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // An "error" value of 0 means success. If the "error" key is missing, a
                    // JSONException is thrown and callBack receives the raw response as a failure.
                    int result = jsonObject.getInt("error");
                    if (result == 0) {
                        // The login flag is saved before onSuccess runs, so code inside the
                        // callback already sees it as set.
                        SDKPreference.setLoginSuccess(true, context);
                        if (callBack != null) {
                            callBack.onSuccess(response);
                        }
                        // The stored phone is updated only after onSuccess returns, so the
                        // callback still sees the previously stored value.
                        if(jsonObject.has("user")){
                            JSONObject userObj = jsonObject.getJSONObject("user");
                            if(userObj != null && userObj.has("phone")){
                                String phone = userObj.getString("phone");
                                if(TextUtils.isEmpty(phone)){
                                    SDKPreference.updateUserInfoPhone("", context);
                                }else{
                                    SDKPreference.updateUserInfoPhone(phone, context);
                                }
                            }
                        }
                    } else {
                        // If "message" is missing, getString throws and saveFailureInfo is
                        // skipped. For example, {"error":1} goes to the catch, and the callback
                        // gets the raw response.
                        String message = jsonObject.getString("message");
                        SDKPreference.saveFailureInfo(message, context);
                        if (callBack != null) {
                            callBack.onFailure(response);
                        }
                    }
                } catch (JSONException e) {
                    // The catch is also reached when the body is not JSON. Here the callback gets
                    // the raw text unchanged, whereas network errors are wrapped in JSON.
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onFailure(response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mRequestQueue.stop();
                // A network failure is reported like a local rejection, its text under "error".
                if (callBack != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // String.valueOf turns a null message into the text "null", so the "error"
                        // key is always present in the JSON passed to onFailure.
                        jsonObject.put("error", String.valueOf(volleyError.getMessage()));
                        callBack.onFailure(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return HttpRequestParams.getPostParams(context);
            }
        };

        mRequestQueue.add(request);
    }

    /**
     * android.util.ArrayMap needs API 19, and the annotation silences the lint check for older
     * minimum levels.
     */
    @SuppressLint("NewApi")
    public static void savePushToken(Context context, String token) {
        // The request is sent and forgotten: there is no callback, and the response only triggers
        // stopping the queue. Unlike deletePushToken, the body also carries the stored email.
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        final Map<String, String> map = new ArrayMap<>();
        map.put("device_token", token);
        map.put("appid", userInfo.getAppId());
        map.put("email", userInfo.getEmail());
        RequestQueue mRequestQueue = Volley.newRequestQueue(context);
        StringRequest request = new StringRequest(Request.Method.POST, NewSDKInterface.saveToken(context), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                mRequestQueue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mRequestQueue.stop();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The same prefilled map is returned each time Volley asks for the body.
                return map;
            }
        };
        mRequestQueue.add(request);
    }

    @SuppressLint("NewApi")
    public static void deletePushToken(Context context, String token, final CallBack callBack) {
        final Map<String, String> map = new ArrayMap<>();
        map.put("device_token", token);
        // The body holds only the token and appid. The URL from deleteToken already carries the
        // communal parameters.
        map.put("appid", SDKPreference.getUserInfo(context).getAppId());
        RequestQueue mRequestQueue = Volley.newRequestQueue(context);
        StringRequest request = new StringRequest(Request.Method.POST, NewSDKInterface.deleteToken(context), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mRequestQueue.stop();
                if (callBack != null) {
                    callBack.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mRequestQueue.stop();
                if (callBack != null) {
                    // The callback gets Volley's message as is, which may be null. It is not
                    // wrapped in JSON the way initUserInfo wraps it.
                    callBack.onFailure(volleyError.getMessage());
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        mRequestQueue.add(request);
    }

    /**
     * Returns def immediately, without waiting: the request runs on its own queue, and the
     * listeners only stop that queue.
     */
    public static String getCustomField(Context context, String def) {
        RequestQueue mRequestQueue = Volley.newRequestQueue(context);
        // The URL is the custom-field URL, which already ends with the communal parameters,
        // followed directly by "appid=" and the stored app id.
        String url = NewSDKInterface.getCustomerField(context) + "appid" + "=" + SDKPreference.getUserInfo(context).getAppId();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url, "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                mRequestQueue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mRequestQueue.stop();
            }
        });
        mRequestQueue.add(jsonObjectRequest);
        return def;
    }
}
