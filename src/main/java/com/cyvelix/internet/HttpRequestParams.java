package com.cyvelix.internet;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.cyvelix.init.UserInfo;
import com.cyvelix.utils.SDKPreference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 每个请求都要带上的公共参数，取自保存的用户信息
 */
public class HttpRequestParams {

    public static Map<String, String> getPostParams(Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        Map<String, String> params = new ArrayMap<String, String>();
        putIfPresent(params, "appid", userInfo.getAppId());
        putIfPresent(params, "email", userInfo.getEmail());
        putIfPresent(params, "phone", userInfo.getPhone());
        putIfPresent(params, "name", userInfo.name);
        return params;
    }

    /**
     * 公共参数拼成的查询字符串，例如 "appid=a&email=b%40c.com"
     */
    public static String getCommunalParams(Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : getPostParams(context).entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    private static void putIfPresent(Map<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }
}
