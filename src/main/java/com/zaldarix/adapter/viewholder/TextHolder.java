package com.zaldarix.adapter.viewholder;

import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.view.CircleImageView;
import com.cyvelix.view.RichTextView;

/**
 * Plain holder of a text row's avatar, rich-text content, date, progress bar and failLayout, all
 * public fields set and read by the binding code.
 */
public class TextHolder {
    public CircleImageView headImg;
    public RichTextView contentText;
    public TextView tvDate;
    public ProgressBar progressBar;
    public RelativeLayout failLayout;
}
