package com.zaldarix.adapter.viewholder;

import android.widget.TextView;

/**
 * Plain holder of two TextView references, filled and read by the code that binds the row.
 */
public class DateHolder {
    public TextView textView;
    public TextView tvDate;
}
