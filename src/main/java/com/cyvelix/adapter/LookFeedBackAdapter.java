/*
 * Adapter for the feedback ticket list. Each row shows a Message's title, status and update time,
 * plus an unread marker.
 */
package com.cyvelix.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cyvelix.model.Message;
import com.cyvelix.utils.ResourceIDFinder;

import java.util.List;

/**
 * 用户反馈列表：每行显示标题、状态、更新时间，未读的工单显示"未读"
 */
public class LookFeedBackAdapter extends KF5ListAdapter<Message> {

    public LookFeedBackAdapter(List<Message> list, Activity activity) {
        super(list, activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = rowView("kf5_look_feed_back_item", convertView, parent);
        Message message = getItem(position);
        setText(convertView, "kf5_look_feed_back_item_title", message.getTitle());
        setText(convertView, "kf5_look_feed_back_item_status", message.getStatus());
        setText(convertView, "kf5_look_feed_back_item_time", message.getUpdateTime());
        // The marker shows only when isRead() is false. It is set on every bind, so a reused row
        // never keeps the previous ticket's state.
        convertView.findViewById(ResourceIDFinder.getResIdID("kf5_look_feed_back_item_unread")).setVisibility(message.isRead() ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
