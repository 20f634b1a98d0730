/*
 * Single event type shared by ChatSocket and the row listeners. Subscribers switch on status (100
 * to 500 from ChatSocket, 1100 and 1200 from the listeners) and cast object accordingly.
 */
package com.zaldarix.model;

/**
 * 通过EventBus传递的聊天事件：status 为事件类型，object 为其数据
 */
public class SocketConnectMessage {
    private int status;
    private Object object;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
