package com.cyvelix.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.MessageStatu;
import com.cyvelix.utils.ResourceIDFinder;
import com.support.imageloader.core.KF5ImageLoader;

import java.util.List;

/**
 * 工单回复列表：作者、时间、内容、附件图片，以及用户新回复的发送中/发送失败状态
 */
public class FeedBackDetailAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<Comment> list;
    private final KF5ImageLoader imageLoader;

    public FeedBackDetailAdapter(Activity activity, List<Comment> list, KF5ImageLoader imageLoader) {
        this.activity = activity;
        this.list = list;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Comment getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(ResourceIDFinder.getResLayoutID("kf5_feed_back_detail_item"), parent, false);
        }
        Comment comment = getItem(position);
        ((TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_comment_author"))).setText(comment.getAuthor_name());
        ((TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_comment_time"))).setText(comment.getCreated_at());
        ((TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_comment_content"))).setText(comment.getContent());
        convertView.findViewById(ResourceIDFinder.getResIdID("kf5_progressbar"))
                .setVisibility(comment.getMessageStatu() == MessageStatu.SENDING ? View.VISIBLE : View.GONE);
        convertView.findViewById(ResourceIDFinder.getResIdID("kf5_comment_failed"))
                .setVisibility(comment.getMessageStatu() == MessageStatu.FAILED ? View.VISIBLE : View.GONE);

        LinearLayout imageLayout = (LinearLayout) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_comment_image_layout"));
        imageLayout.removeAllViews();
        for (Attachment attachment : comment.getList()) {
            View item = activity.getLayoutInflater().inflate(ResourceIDFinder.getResLayoutID("kf5_item_imageview"), imageLayout, false);
            String url = attachment.getContent_url();
            imageLoader.displayImage(url.startsWith("http") ? url : "file://" + url,
                    (ImageView) item.findViewById(ResourceIDFinder.getResIdID("kf5_imageview")));
            imageLayout.addView(item);
        }
        return convertView;
    }
}
