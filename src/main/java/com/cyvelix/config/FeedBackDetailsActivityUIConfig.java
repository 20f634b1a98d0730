/*
 * Mutable settings bean for the ticket detail screen. It covers title and attribute texts and
 * visibility, the send control's text, colour and background, the input box's hint, colours, size
 * and background, and three image resources. Nothing validates or clamps a value; every setter
 * stores its argument as given. Defaults are true for visibility, null for strings, 0 for resource
 * ints and the submit colour, ActivityUIConfigParamData values for input colours, and 18 for the
 * text size.
 */
package com.cyvelix.config;

/**
 * 工单详情界面的配置
 */
public class FeedBackDetailsActivityUIConfig {
    private boolean tvTitleVisible = true;
    private String tvTitleContent;
    private boolean tvAttrVisible = true;
    private String tvAttrContent;
    /**
     * Starts at 0, as does every int field here that names a resource. Being primitives, these
     * cannot be null the way the string fields can.
     */
    private int tvSubmitTextColor = 0;
    private String tvSendText;
    private int tvSendBackgroundSource = 0;
    private String etContentHint;
    /**
     * Initial colours come from ActivityUIConfigParamData, so editing those constants changes
     * these defaults too.
     */
    private int etContentTextColor = ActivityUIConfigParamData.ET_CONTENT_TEXT_COLOR;
    /**
     * A bare int with no unit attached in this class; the default is 18.
     */
    private int etTextSize = 18;
    private int etHintTextColor = ActivityUIConfigParamData.ET_HINT_TEXT_COLOR;
    private int etBackgroundSource = 0;
    /**
     * Three image resource ints, each starting at 0 and returned unchanged by its getter.
     */
    private int showImageLayoutImageSource = 0;
    private int showChoiceImageDialogImageSource = 0;
    private int backContentLayoutImageSource = 0;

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

    public boolean isTvAttrVisible() {
        return tvAttrVisible;
    }

    public void setTvAttrVisible(boolean tvAttrVisible) {
        this.tvAttrVisible = tvAttrVisible;
    }

    public String getTvAttrContent() {
        return tvAttrContent;
    }

    public void setTvAttrContent(String tvAttrContent) {
        this.tvAttrContent = tvAttrContent;
    }

    public int getTvSubmitTextColor() {
        return tvSubmitTextColor;
    }

    public void setTvSubmitTextColor(int tvSubmitTextColor) {
        this.tvSubmitTextColor = tvSubmitTextColor;
    }

    public String getTvSendText() {
        return tvSendText;
    }

    public void setTvSendText(String tvSendText) {
        this.tvSendText = tvSendText;
    }

    public int getTvSendBackgroundSource() {
        return tvSendBackgroundSource;
    }

    public void setTvSendBackgroundSource(int tvSendBackgroundSource) {
        this.tvSendBackgroundSource = tvSendBackgroundSource;
    }

    public String getEtContentHint() {
        return etContentHint;
    }

    public void setEtContentHint(String etContentHint) {
        this.etContentHint = etContentHint;
    }

    public int getEtContentTextColor() {
        return etContentTextColor;
    }

    public void setEtContentTextColor(int etContentTextColor) {
        this.etContentTextColor = etContentTextColor;
    }

    public int getEtTextSize() {
        return etTextSize;
    }

    public void setEtTextSize(int etTextSize) {
        this.etTextSize = etTextSize;
    }

    public int getEtHintTextColor() {
        return etHintTextColor;
    }

    public void setEtHintTextColor(int etHintTextColor) {
        this.etHintTextColor = etHintTextColor;
    }

    public int getEtBackgroundSource() {
        return etBackgroundSource;
    }

    public void setEtBackgroundSource(int etBackgroundSource) {
        this.etBackgroundSource = etBackgroundSource;
    }

    public int getShowImageLayoutImageSource() {
        return showImageLayoutImageSource;
    }

    public void setShowImageLayoutImageSource(int showImageLayoutImageSource) {
        this.showImageLayoutImageSource = showImageLayoutImageSource;
    }

    public int getShowChoiceImageDialogImageSource() {
        return showChoiceImageDialogImageSource;
    }

    public void setShowChoiceImageDialogImageSource(int showChoiceImageDialogImageSource) {
        this.showChoiceImageDialogImageSource = showChoiceImageDialogImageSource;
    }

    public int getBackContentLayoutImageSource() {
        return backContentLayoutImageSource;
    }

    public void setBackContentLayoutImageSource(int backContentLayoutImageSource) {
        this.backContentLayoutImageSource = backContentLayoutImageSource;
    }
}
