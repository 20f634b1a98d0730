/*
 * Adapter for ticket attribute rows, pairing each UserField's name with its value in
 * kf5_user_field_item.
 */
package com.cyvelix.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cyvelix.model.UserField;

import java.util.List;

/**
 * 工单属性列表：每行显示字段名和取值
 */
public class UserFieldAdapter extends KF5ListAdapter<UserField> {

    public UserFieldAdapter(List<UserField> list, Activity activity) {
        super(list, activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = rowView("kf5_user_field_item", convertView, parent);
        // Both texts are set on every bind, replacing whatever a reused row held.
        UserField field = getItem(position);
        setText(convertView, "kf5_user_field_name", field.getName());
        setText(convertView, "kf5_user_field_value", field.getValue());
        return convertView;
    }
}
