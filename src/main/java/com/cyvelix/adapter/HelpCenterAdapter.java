/*
 * Adapter for help center rows. Each row reuses or inflates kf5_help_center_item and shows the
 * item's getValue() as its title; count, item and id come from KF5ListAdapter.
 */
package com.cyvelix.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cyvelix.model.HelpCenterItem;

import java.util.List;

/**
 * 帮助中心列表：每行显示标题
 */
public class HelpCenterAdapter extends KF5ListAdapter<HelpCenterItem> {

    public HelpCenterAdapter(List<HelpCenterItem> list, Activity activity) {
        super(list, activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = rowView("kf5_help_center_item", convertView, parent);
        setText(convertView, "kf5_help_center_item_title", getItem(position).getValue());
        return convertView;
    }
}
