package com.zaldarix.adapter.viewholder;

import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.view.CircleImageView;
import com.cyvelix.view.MaskImage;

/**
 * Plain holder of an image row's avatar, MaskImage, date, progress bar and layout, all public
 * fields set and read by the binding code.
 */
public class ImageHolder {
    public CircleImageView imageView;
    public MaskImage maskImage;
    public TextView tvDate;
    public ProgressBar progressBar;
    public RelativeLayout relativeLayout;
}
