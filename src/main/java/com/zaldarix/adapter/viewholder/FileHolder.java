package com.zaldarix.adapter.viewholder;

import android.widget.TextView;

import com.cyvelix.view.CircleImageView;
import com.cyvelix.view.RichTextView;

/**
 * Plain holder for a file row's avatar, rich-text file name and date views, all public fields set
 * from outside.
 */
public class FileHolder {
    public CircleImageView imageView;
    public RichTextView tvFileName;
    public TextView tvDate;
}
