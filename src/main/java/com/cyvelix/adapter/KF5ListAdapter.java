/*
 * Base class for list adapters backed by a caller's List. Count, items and ids come straight from
 * that list. Subclasses build rows through rowView and setText, which look up layouts and view ids
 * by name via ResourceIDFinder. The list is kept by reference, so the caller's changes appear once
 * the adapter redraws.
 */
package com.cyvelix.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelix.utils.ResourceIDFinder;

import java.util.List;

/**
 * 列表适配器的公共部分：显示list中的数据，每行的布局和控件按名称查找
 */
public abstract class KF5ListAdapter<T> extends BaseAdapter {
    protected final List<T> list;
    protected final Activity activity;

    protected KF5ListAdapter(List<T> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    /**
     * 复用convertView，没有时按名称加载行布局
     */
    protected View rowView(String layoutName, View convertView, ViewGroup parent) {
        return convertView != null ? convertView
                : activity.getLayoutInflater().inflate(ResourceIDFinder.getResLayoutID(layoutName), parent, false);
    }

    /**
     * The named view must be a TextView; otherwise the cast throws.
     */
    protected static void setText(View row, String idName, String text) {
        ((TextView) row.findViewById(ResourceIDFinder.getResIdID(idName))).setText(text);
    }
}
