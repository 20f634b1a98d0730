/*
 * Process-wide static registry with one slot per screen config type; any code reading a getter
 * sees whatever the host last set. Setters overwrite without merging, and passing null empties a
 * slot again.
 */
package com.cyvelix.config;

/**
 * 接入方通过这里设置各界面的配置，未设置时为null，界面保持布局原样
 */
public class CYVELIXActivityUIManager {
    private static KF5ActivityUiConfig kf5ActivityUiConfig;
    private static OrderAttributeActivityUIConfig orderAttributeActivityUIConfig;
    private static HelpCenterActivityUIConfig helpCenterActivityUIConfig;
    private static FeedBackDetailsActivityUIConfig feedBackDetailsActivityUIConfig;
    private static ChatAdapterUIConfig chatAdapterUIConfig;

    /**
     * Returns the stored object itself, not a copy, so changes made to it after it is set are
     * visible to later readers.
     */
    public static KF5ActivityUiConfig getKf5ActivityUiConfig() {
        return kf5ActivityUiConfig;
    }

    public static void setKf5ActivityUiConfig(KF5ActivityUiConfig config) {
        kf5ActivityUiConfig = config;
    }

    public static OrderAttributeActivityUIConfig getOrderAttributeActivityUIConfig() {
        return orderAttributeActivityUIConfig;
    }

    public static void setOrderAttributeActivityUIConfig(OrderAttributeActivityUIConfig config) {
        orderAttributeActivityUIConfig = config;
    }

    public static HelpCenterActivityUIConfig getHelpCenterActivityUIConfig() {
        return helpCenterActivityUIConfig;
    }

    public static void setHelpCenterActivityUIConfig(HelpCenterActivityUIConfig config) {
        helpCenterActivityUIConfig = config;
    }

    public static FeedBackDetailsActivityUIConfig getFeedBackDetailsActivityUIConfig() {
        return feedBackDetailsActivityUIConfig;
    }

    public static void setFeedBackDetailsActivityUIConfig(FeedBackDetailsActivityUIConfig config) {
        feedBackDetailsActivityUIConfig = config;
    }

    public static ChatAdapterUIConfig getChatAdapterUIConfig() {
        return chatAdapterUIConfig;
    }

    public static void setChatAdapterUIConfig(ChatAdapterUIConfig config) {
        chatAdapterUIConfig = config;
    }
}
