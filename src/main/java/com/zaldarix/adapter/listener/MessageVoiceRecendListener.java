/*
 * Posts a SocketConnectMessage with status 2300 and the clicked item's position on the default
 * EventBus.
 */
package com.zaldarix.adapter.listener;

import android.view.View;

import com.zaldarix.model.SocketConnectMessage;

import org.greenrobot.eventbus.EventBus;

public class MessageVoiceRecendListener implements View.OnClickListener {
    /**
     * Fixed at construction, so the event carries the position the item had when this listener was
     * created.
     */
    private int position;

    public MessageVoiceRecendListener(int position){
        this.position=position;
    }

    @Override
    public void onClick(View v) {

        SocketConnectMessage socketConnectMessage=new SocketConnectMessage();
        socketConnectMessage.setStatus(2300);
        socketConnectMessage.setObject(position);
        EventBus.getDefault().post(socketConnectMessage);

    }



    }
