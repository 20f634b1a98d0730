package com.cyvelix.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelix.model.UserField;
import com.cyvelix.utils.ResourceIDFinder;

import java.util.List;

/**
 * 工单属性列表：每行显示字段名和取值
 */
public class UserFieldAdapter extends BaseAdapter {
    private final List<UserField> list;
    private final Activity activity;

    public UserFieldAdapter(List<UserField> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UserField getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(ResourceIDFinder.getResLayoutID("kf5_user_field_item"), parent, false);
        }
        UserField field = getItem(position);
        ((TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_user_field_name"))).setText(field.getName());
        ((TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_user_field_value"))).setText(field.getValue());
        return convertView;
    }
}
