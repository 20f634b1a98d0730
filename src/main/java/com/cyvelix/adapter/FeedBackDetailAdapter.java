/*
 * Renders the comment rows of one ticket. Each bind reuses or inflates a row through rowView and
 * fills in author, time and content. It shows the progress or failed indicator according to the
 * comment's MessageStatu, then rebuilds the attachment strip, passing each image URL to the
 * ImageLoader given at construction.
 */
package com.cyvelix.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.MessageStatu;
import com.cyvelix.utils.ResourceIDFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 工单回复列表：作者、时间、内容、附件图片，以及用户新回复的发送中/发送失败状态
 */
public class FeedBackDetailAdapter extends KF5ListAdapter<Comment> {
    /**
     * Supplied by the caller and used for every attachment image in every row.
     */
    private final ImageLoader imageLoader;

    public FeedBackDetailAdapter(Activity activity, List<Comment> list, ImageLoader imageLoader) {
        super(list, activity);
        this.imageLoader = imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = rowView("kf5_feed_back_detail_item", convertView, parent);
        Comment comment = getItem(position);
        setText(convertView, "kf5_comment_author", comment.getAuthor_name());
        setText(convertView, "kf5_comment_time", comment.getCreated_at());
        setText(convertView, "kf5_comment_content", comment.getContent());
        // At most one indicator is visible: SENDING shows the progress bar, FAILED shows the
        // failed mark, and any other status hides both.
        convertView.findViewById(ResourceIDFinder.getResIdID("kf5_progressbar"))
                .setVisibility(comment.getMessageStatu() == MessageStatu.SENDING ? View.VISIBLE : View.GONE);
        convertView.findViewById(ResourceIDFinder.getResIdID("kf5_comment_failed"))
                .setVisibility(comment.getMessageStatu() == MessageStatu.FAILED ? View.VISIBLE : View.GONE);

        LinearLayout imageLayout = (LinearLayout) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_comment_image_layout"));
        // Cleared on every bind because convertView may come from another row; without this,
        // images from earlier comments would accumulate.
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
