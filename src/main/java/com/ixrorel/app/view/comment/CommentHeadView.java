/*
 * Header above the comment list: it shows the total count as "评论 N" and, once a highlighted
 * comment is supplied, reveals that block and passes the bean to the embedded CommentGodItemView.
 * The constructors run init, which inflates the layout and looks up both child views that every
 * setter relies on.
 */
package com.ixrorel.app.view.comment;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.controller.CommentFunctionController;

/**
 * 描述：作品详情评论界面 ---- 评论头部
 */

public class CommentHeadView extends ConstraintLayout {

    private TextView mTextViewSum;

    private CommentGodItemView commentItemView;

    /**
     * Holds the last value passed to setSumNumber, and stays 0 until that first call; getSumNumber
     * and getSum both return it.
     */
    private int sum = 0;

    public CommentHeadView(Context context) {
        super(context);
        init();
    }

    public CommentHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_comment_head, this);
        mTextViewSum = (TextView) findViewById(R.id.tv_sum);
        commentItemView = (CommentGodItemView) findViewById(R.id.comment_god);
        // The count stays blank until setSumNumber is called, so no number shows before data
        // arrives.
        mTextViewSum.setText("");
    }

    public void setSumNumber(int number) {
        sum = number;
        mTextViewSum.setText("评论 " + number);
    }

    public int getSumNumber() {
        return sum;
    }

    public void setGodCommentBean(CommentBean commentBean) {
        // This changes the caller's bean: it is marked as god and its reply count is set to 0
        // before display.
        commentBean.setGod(true);
        commentBean.setReplayCount(0L);
        // The highlighted block is made visible here, and nothing in this class hides it again.
        findViewById(R.id.ll_god_comment).setVisibility(VISIBLE);
        commentItemView.setCommentBean(commentBean);
    }

    public void setCommentFunctionController(CommentFunctionController commentFunctionController) {
        commentItemView.setCommentFunctionController(commentFunctionController);
    }

    public int getSum() {
        return sum;
    }

}
