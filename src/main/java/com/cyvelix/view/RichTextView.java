/*
 * A TextView subclass with only the layout-inflation constructor and no behaviour of its own.
 */
package com.cyvelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 聊天内容文本，链接由CustomTextView.stripUnderlines设置
 */
public class RichTextView extends TextView {
    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
