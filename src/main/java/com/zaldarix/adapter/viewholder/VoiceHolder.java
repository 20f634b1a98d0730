package com.zaldarix.adapter.viewholder;

import android.media.MediaPlayer;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.view.CircleImageView;

/**
 * Plain holder of a voice row's views plus a MediaPlayer field. Nothing here creates or releases
 * that player, so whoever assigns it must release it.
 */
public class VoiceHolder {
    public CircleImageView headImg;
    public TextView textViewLength;
    public TextView tvDate;
    public ProgressBar progressBar;
    public RelativeLayout relativeLayout;
    public MediaPlayer mediaPlayer;
}
