/*
 * Shows one highlighted comment inside the base comment item: it inflates its own layout, hides
 * the praise label, and fills in the content text and a formatted creation time from the bean.
 * Clicks on play, the avatar or praise go to the shared controller or to personal-centre
 * navigation, and are ignored while no controller is set.
 */
package com.ixrorel.app.view.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.basic.utils.TimeUtil;

/**
 * 描述：作品详情评论界面 --- 神评论 view
 */

public class CommentGodItemView extends BaseCommentItemView {

    private TextView textViewTime;

    public CommentGodItemView(Context context) {
        super(context);
    }

    public CommentGodItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_comment_god, this);
    }

    @Override
    public void setMyView() {
        textViewTime = (TextView) findViewById(R.id.tv_time);
        praiseTv.setVisibility(GONE);
    }

    @Override
    public void setCommentBean(CommentBean commentBean) {
        // The base call handles the shared binding; this override only adds the content text and
        // the creation time formatted by TimeUtil.getNewDate.
        super.setCommentBean(commentBean);
        contentTv.setText(commentBean.getContent());
        textViewTime.setText(TimeUtil.getNewDate(commentBean.getCreateTime()));
    }

    @Override
    public void onClick(View v) {
        // Without a controller no click does anything, including the avatar case, which does not
        // use the controller.
        if (commentFunctionController == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_play:
                commentFunctionController.playOrStop(commentBean);
                break;
            case R.id.user_avatar_iv:
                goPersonalCenter();
                break;
            case R.id.tv_praise:
                commentFunctionController.praiseOrCut(commentBean);
                break;
            default:
                break;
        }
    }

}
