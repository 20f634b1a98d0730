package com.cyvelix.model.service;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 安全读取JSON字段：缺失或为null时返回默认值而不抛出异常
 */
public class EntityBuilder {
    /**
     * 缺失或为null时返回的整数，列表界面以此判断没有下一页
     */
    public static final int NO_VALUE = -100;

    public static String safeGet(JSONObject object, String key) {
        if (object == null || object.isNull(key)) {
            return "";
        }
        return object.optString(key);
    }

    public static int safeInt(JSONObject object, String key) {
        if (object == null || object.isNull(key)) {
            return NO_VALUE;
        }
        return object.optInt(key, NO_VALUE);
    }

    public static JSONObject safeObject(JSONObject object, String key) {
        if (object == null) {
            return null;
        }
        return object.optJSONObject(key);
    }

    public static JSONArray safeArray(JSONObject object, String key) {
        if (object == null || object.optJSONArray(key) == null) {
            return new JSONArray();
        }
        return object.optJSONArray(key);
    }
}
