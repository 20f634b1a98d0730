/*
 * Text styling for chat messages, kept as separate Come and Send values. Each has a plain text
 * colour and a link colour, and one content text size is shared by both. Fields start at fixed
 * ints, and setters store values unchecked.
 */
package com.cyvelix.config;

/**
 * 聊天消息的文字颜色和大小
 */
public class ChatAdapterUIConfig {
    private int msgComeTextColor = 0xFF333333;
    private int msgSendTextColor = 0xFF333333;
    private int msgComeLinkTextColor = 0xFF1E88E5;
    private int msgSendLinkTextColor = 0xFF1E88E5;
    /**
     * A bare int with no unit attached here; the default is 16.
     */
    private int tvContentTextSize = 16;

    public int getMsgComeTextColor() {
        return msgComeTextColor;
    }

    public void setMsgComeTextColor(int msgComeTextColor) {
        this.msgComeTextColor = msgComeTextColor;
    }

    public int getMsgSendTextColor() {
        return msgSendTextColor;
    }

    public void setMsgSendTextColor(int msgSendTextColor) {
        this.msgSendTextColor = msgSendTextColor;
    }

    public int getMsgComeLinkTextColor() {
        return msgComeLinkTextColor;
    }

    public void setMsgComeLinkTextColor(int msgComeLinkTextColor) {
        this.msgComeLinkTextColor = msgComeLinkTextColor;
    }

    public int getMsgSendLinkTextColor() {
        return msgSendLinkTextColor;
    }

    public void setMsgSendLinkTextColor(int msgSendLinkTextColor) {
        this.msgSendLinkTextColor = msgSendLinkTextColor;
    }

    public int getTvContentTextSize() {
        return tvContentTextSize;
    }

    public void setTvContentTextSize(int tvContentTextSize) {
        this.tvContentTextSize = tvContentTextSize;
    }
}
