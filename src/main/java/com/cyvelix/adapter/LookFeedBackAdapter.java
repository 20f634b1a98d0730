package com.cyvelix.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelix.model.Message;
import com.cyvelix.utils.ResourceIDFinder;

import java.util.List;

/**
 * 用户反馈列表：每行显示标题、状态、更新时间，未读的工单显示"未读"
 */
public class LookFeedBackAdapter extends BaseAdapter {
    private final List<Message> list;
    private final Activity activity;

    public LookFeedBackAdapter(List<Message> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Message getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(ResourceIDFinder.getResLayoutID("kf5_look_feed_back_item"), parent, false);
        }
        Message message = getItem(position);
        ((TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_look_feed_back_item_title"))).setText(message.getTitle());
        ((TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_look_feed_back_item_status"))).setText(message.getStatus());
        ((TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_look_feed_back_item_time"))).setText(message.getUpdateTime());
        convertView.findViewById(ResourceIDFinder.getResIdID("kf5_look_feed_back_item_unread")).setVisibility(message.isRead() ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
