package com.cyvelix.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 按名称查找应用包中的资源id，找不到时返回0
 */
public class ResourceIDFinder {
    private static Resources resources;
    private static String packageName;

    public static void init(Context context) {
        resources = context.getApplicationContext().getResources();
        packageName = context.getApplicationContext().getPackageName();
    }

    private static int getId(String name, String type) {
        return resources.getIdentifier(name, type, packageName);
    }

    public static int getResLayoutID(String name) {
        return getId(name, "layout");
    }

    public static int getResIdID(String name) {
        return getId(name, "id");
    }

    public static int getResDrawableID(String name) {
        return getId(name, "drawable");
    }

    public static int getResStringID(String name) {
        return getId(name, "string");
    }
}
