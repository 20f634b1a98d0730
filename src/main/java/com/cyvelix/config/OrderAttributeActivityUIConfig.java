/*
 * Settings for the ticket attribute screen: a title visibility flag that starts true and a title
 * text that starts null, both plain get/set.
 */
package com.cyvelix.config;

/**
 * 工单属性界面的配置
 */
public class OrderAttributeActivityUIConfig {
    private boolean tvTitleVisible = true;
    private String tvTitleContent;

    public boolean isTvTitleVisible() {
        return tvTitleVisible;
    }

    public void setTvTitleVisible(boolean tvTitleVisible) {
        this.tvTitleVisible = tvTitleVisible;
    }

    public String getTvTitleContent() {
        return tvTitleContent;
    }

    public void setTvTitleContent(String tvTitleContent) {
        this.tvTitleContent = tvTitleContent;
    }
}
