/*
 * Plain comment row: it inflates item_comment_list into the base item view and adds no extra
 * setup, so binding and click handling come from BaseCommentItemView.
 */
package com.ixrorel.app.view.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.ixrorel.app.R;

/**
 * 描述：作品详情评论界面 --- 评论item
 */

public class CommentParentItemView extends BaseCommentItemView {

    public CommentParentItemView(Context context) {
        super(context);
    }

    public CommentParentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_comment_list, this);
    }

    @Override
    public void setMyView() {

    }
}
