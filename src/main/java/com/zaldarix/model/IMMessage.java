/*
 * Mutable holder for one chat message, filled either by ChatSocket.toMessage from server JSON or
 * by the app for its own messages. ChatSocket.send reads only the type, the message text and the
 * upload.
 */
package com.zaldarix.model;

/**
 * 聊天中的一条消息。created 以秒为单位；status 1 发送中，0 已发送，-1 发送失败
 */
public class IMMessage {
    private MessageType messageType;
    private boolean com;
    private Upload upload;
    /**
     * Stays 0 when the server omits created.
     */
    private long created;
    /**
     * A new object starts at 0, which reads as sent, so a message being sent shows as sending only
     * once status is set to 1.
     */
    private int status;
    private String message;

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    /**
     * true 表示对方（客服）发来的消息
     */
    public boolean isCom() {
        return com;
    }

    public void setCom(boolean com) {
        this.com = com;
    }

    public Upload getUpload() {
        return upload;
    }

    public void setUpload(Upload upload) {
        this.upload = upload;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The constant names are the exact type strings used on the wire, so renaming one breaks both
     * valueOf in toMessage and name() in send.
     */
    public enum MessageType {
        TEXT, IMAGE, VOICE, FILE, SYSTEM
    }
}
