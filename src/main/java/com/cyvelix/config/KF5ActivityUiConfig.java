/*
 * Settings shared by all screens. Four hook interfaces let a host replace the loading box, dialogs
 * and attachment choice, and the remaining fields hold title bar and right-hand view appearance
 * values. Every hook starts null, and every field is a plain get/set with no checks.
 */
package com.cyvelix.config;

import com.cyvelix.config.api.HttpRequestLoadingDialogCallBack;
import com.cyvelix.config.api.TicketChoiceAttachmentCallBack;
import com.cyvelix.config.api.UserDefinedDialogCallBack;

/**
 * 所有界面共用的配置：标题栏、弹出框、加载框和附件选择
 */
public class KF5ActivityUiConfig {
    /**
     * A stored hook is returned as the same object, so the host keeps ownership of any state
     * inside it.
     */
    private HttpRequestLoadingDialogCallBack httpRequestLoadingDialogCallBack;
    /**
     * themeId, topBarHeight, backImgSource and the right view's colour and background all start at
     * 0.
     */
    private int themeId = 0;
    private UserDefinedDialogCallBack userDefinedDialogCallBack;
    /**
     * Starts at TITLEBAR_BG, the only default in this class taken from ActivityUIConfigParamData.
     */
    private int topBarBackground = ActivityUIConfigParamData.TITLEBAR_BG;
    private int topBarHeight = 0;
    /**
     * The title text size defaults to 22 and the right view's to 20, both plain ints.
     */
    private int tvTitleTextSize = 22;
    /**
     * Starts at -1 rather than 0, unlike the other colour ints here.
     */
    private int tvTitleTextColor = -1;
    private int backImgSource = 0;
    private int tvRightViewTextColorId = 0;
    private int tvRightViewTextSize = 20;
    /**
     * The field and its accessors are spelled "Soure", so callers must use that spelling.
     */
    private int tvRightViewBackgroundSoure = 0;
    private TicketChoiceAttachmentCallBack ticketChoiceAttachmentCallBack;

    public HttpRequestLoadingDialogCallBack getHttpRequestLoadingDialogCallBack() {
        return httpRequestLoadingDialogCallBack;
    }

    public void setHttpRequestLoadingDialogCallBack(HttpRequestLoadingDialogCallBack httpRequestLoadingDialogCallBack) {
        this.httpRequestLoadingDialogCallBack = httpRequestLoadingDialogCallBack;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public UserDefinedDialogCallBack getUserDefinedDialogCallBack() {
        return userDefinedDialogCallBack;
    }

    public void setUserDefinedDialogCallBack(UserDefinedDialogCallBack userDefinedDialogCallBack) {
        this.userDefinedDialogCallBack = userDefinedDialogCallBack;
    }

    public int getTopBarBackground() {
        return topBarBackground;
    }

    public void setTopBarBackground(int topBarBackground) {
        this.topBarBackground = topBarBackground;
    }

    public int getTopBarHeight() {
        return topBarHeight;
    }

    public void setTopBarHeight(int topBarHeight) {
        this.topBarHeight = topBarHeight;
    }

    public int getTvTitleTextSize() {
        return tvTitleTextSize;
    }

    public void setTvTitleTextSize(int tvTitleTextSize) {
        this.tvTitleTextSize = tvTitleTextSize;
    }

    public int getTvTitleTextColor() {
        return tvTitleTextColor;
    }

    public void setTvTitleTextColor(int tvTitleTextColor) {
        this.tvTitleTextColor = tvTitleTextColor;
    }

    public int getBackImgSource() {
        return backImgSource;
    }

    public void setBackImgSource(int backImgSource) {
        this.backImgSource = backImgSource;
    }

    public int getTvRightViewTextColorId() {
        return tvRightViewTextColorId;
    }

    public void setTvRightViewTextColorId(int tvRightViewTextColorId) {
        this.tvRightViewTextColorId = tvRightViewTextColorId;
    }

    public int getTvRightViewTextSize() {
        return tvRightViewTextSize;
    }

    public void setTvRightViewTextSize(int tvRightViewTextSize) {
        this.tvRightViewTextSize = tvRightViewTextSize;
    }

    public int getTvRightViewBackgroundSoure() {
        return tvRightViewBackgroundSoure;
    }

    public void setTvRightViewBackgroundSoure(int tvRightViewBackgroundSoure) {
        this.tvRightViewBackgroundSoure = tvRightViewBackgroundSoure;
    }

    public TicketChoiceAttachmentCallBack getTicketChoiceAttachmentCallBack() {
        return ticketChoiceAttachmentCallBack;
    }

    public void setTicketChoiceAttachmentCallBack(TicketChoiceAttachmentCallBack ticketChoiceAttachmentCallBack) {
        this.ticketChoiceAttachmentCallBack = ticketChoiceAttachmentCallBack;
    }
}
