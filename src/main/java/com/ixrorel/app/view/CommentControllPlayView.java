/*
 * Inflates a circular progress bar and a play/stop image into this frame; callers set the maximum
 * and current progress and pick the icon by play state, and click listeners go to the image.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixrorel.app.R;

// 评论播放按钮
public class CommentControllPlayView extends FrameLayout {

    private ImageView  checkboxPlay;
    private CircleProgressBar  progress;

    public CommentControllPlayView(Context context) {
        super(context);
        init();
    }


    public CommentControllPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_comment_play,this);
        progress = (CircleProgressBar) findViewById(R.id.progress);
        checkboxPlay = (ImageView) findViewById(R.id.checkbox_play);
    }

    /**
     * 设置进度条总时长
     */
    public void setSumProgress(long progress) {
        // Narrowed to int, so values above 2147483647 wrap around; the same holds for setProgress.
        this.progress.setMaxProgress((int) progress);
    }

    /**
     * 设置进度长
     */
    public void setProgress(long progress) {
        this.progress.setProgress((int) progress);
    }

    public void setPlayState(boolean isPlay) {
        if (isPlay) {
            checkboxPlay.setImageResource(R.drawable.iv_comment_head_stop);
        }else {
            checkboxPlay.setImageResource(R.drawable.iv_comment_head_play);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Routed to the image, so only taps on it fire and the frame itself never gets this
        // listener.
        checkboxPlay.setOnClickListener(listener);
    }
}
