/*
 * Settings for the help center screen: visibility of the title and of the connect-us view,
 * optional text for that view, and an optional handler for the top right button. The flags start
 * true; the text and the handler start null.
 */
package com.cyvelix.config;

import com.cyvelix.config.api.HelpCenterTopRightBtnCallBack;

/**
 * 帮助中心界面的配置
 */
public class HelpCenterActivityUIConfig {
    private boolean tvTitleVisible = true;
    private boolean tvConnectUsVisible = true;
    private String tvConnectUsText;
    /**
     * Held by reference; null means no handler has been registered.
     */
    private HelpCenterTopRightBtnCallBack helpCenterTopRightBtnCallBack;

    public boolean isTvTitleVisible() {
        return tvTitleVisible;
    }

    public void setTvTitleVisible(boolean tvTitleVisible) {
        this.tvTitleVisible = tvTitleVisible;
    }

    public boolean isTvConnectUsVisible() {
        return tvConnectUsVisible;
    }

    public void setTvConnectUsVisible(boolean tvConnectUsVisible) {
        this.tvConnectUsVisible = tvConnectUsVisible;
    }

    public String getTvConnectUsText() {
        return tvConnectUsText;
    }

    public void setTvConnectUsText(String tvConnectUsText) {
        this.tvConnectUsText = tvConnectUsText;
    }

    public HelpCenterTopRightBtnCallBack getHelpCenterTopRightBtnCallBack() {
        return helpCenterTopRightBtnCallBack;
    }

    public void setHelpCenterTopRightBtnCallBack(HelpCenterTopRightBtnCallBack helpCenterTopRightBtnCallBack) {
        this.helpCenterTopRightBtnCallBack = helpCenterTopRightBtnCallBack;
    }
}
