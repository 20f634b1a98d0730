/*
 * Int colour defaults used as field initial values by KF5ActivityUiConfig and
 * FeedBackDetailsActivityUIConfig.
 */
package com.cyvelix.config;

/**
 * 界面配置的默认值，与布局中的取值相同；配置等于默认值时界面保持布局原样
 */
public class ActivityUIConfigParamData {
    public static final int TITLEBAR_BG = 0xFF1E88E5;
    public static final int ET_CONTENT_TEXT_COLOR = 0xFF333333;
    public static final int ET_HINT_TEXT_COLOR = 0xFF999999;
}
