/*
 * Reports a long press on an image row through EventBus, so any subscriber to SocketConnectMessage
 * can tell it from a text-row press by status alone and find the row from the boxed Integer
 * object.
 */
package com.zaldarix.adapter.listener;

import android.view.View;

import com.zaldarix.model.SocketConnectMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts status 1200 with the row position captured at construction, and consumes the long press.
 */
public class MessageImageLongListener implements View.OnLongClickListener {
    public static final int STATUS = 1200;
    /**
     * Set once in the constructor and never changed, so this listener always reports the row it
     * was built for.
     */
    private int position;

    public MessageImageLongListener(int position) {
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        SocketConnectMessage socketConnectMessage = new SocketConnectMessage();
        socketConnectMessage.setStatus(STATUS);
        socketConnectMessage.setObject(position);
        EventBus.getDefault().post(socketConnectMessage);
        // Returning true means no ordinary click is delivered for the same press.
        return true;
    }
}
