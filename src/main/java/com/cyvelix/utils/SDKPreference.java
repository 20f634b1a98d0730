package com.cyvelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvelix.init.UserInfo;

/**
 * 用SharedPreferences保存用户信息和初始化结果
 */
public class SDKPreference {
    private static final String NAME = "kf5_sdk_preference";
    private static final String EMAIL = "email";
    private static final String PHONE = "phone";
    private static final String APP_ID = "app_id";
    private static final String HELP_ADDRESS = "help_address";
    private static final String USER_NAME = "name";
    private static final String LOGIN_SUCCESS = "login_success";
    private static final String FAILURE_INFO = "failure_info";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void clear(Context context) {
        getPreferences(context).edit().clear().commit();
    }

    public static void saveUserInfo(UserInfo userInfo, Context context) {
        getPreferences(context).edit()
                .putString(EMAIL, userInfo.getEmail())
                .putString(PHONE, userInfo.getPhone())
                .putString(APP_ID, userInfo.getAppId())
                .putString(HELP_ADDRESS, userInfo.getHelpAddress())
                .putString(USER_NAME, userInfo.name)
                .commit();
    }

    public static UserInfo getUserInfo(Context context) {
        SharedPreferences preferences = getPreferences(context);
        UserInfo userInfo = new UserInfo();
        userInfo.setEmail(preferences.getString(EMAIL, null));
        userInfo.setPhone(preferences.getString(PHONE, null));
        userInfo.setAppId(preferences.getString(APP_ID, null));
        userInfo.setHelpAddress(preferences.getString(HELP_ADDRESS, null));
        userInfo.name = preferences.getString(USER_NAME, null);
        return userInfo;
    }

    public static void updateUserInfoPhone(String phone, Context context) {
        getPreferences(context).edit().putString(PHONE, phone).commit();
    }

    public static void setLoginSuccess(boolean success, Context context) {
        getPreferences(context).edit().putBoolean(LOGIN_SUCCESS, success).commit();
    }

    public static boolean isLoginSuccess(Context context) {
        return getPreferences(context).getBoolean(LOGIN_SUCCESS, false);
    }

    public static void saveFailureInfo(String failureInfo, Context context) {
        getPreferences(context).edit().putString(FAILURE_INFO, failureInfo).commit();
    }

    public static String getFailureInfo(Context context) {
        return getPreferences(context).getString(FAILURE_INFO, "");
    }
}
