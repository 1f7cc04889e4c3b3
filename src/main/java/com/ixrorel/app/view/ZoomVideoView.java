/*
 * Shrinks the measured size of a TextureView to the largest box with the given width-to-height
 * ratio that fits the size the parent allowed.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 按宽高比缩放的视频画面：在父容器内取能放下该比例的最大尺寸
 */
public class ZoomVideoView extends TextureView {

    /**
     * 宽 / 高，0 表示未知（填满父容器）
     */
    private float aspectRatio;

    public ZoomVideoView(Context context) {
        super(context);
    }

    public ZoomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float ratio) {
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            // Re-measures only when the ratio actually changes.
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // 比容器宽的画面按宽缩放，否则按高缩放
        if ((float) width / height > aspectRatio) {
            // For example, 1080x1920 with a ratio of 16/9: 0.5625 is not above 1.78, so height
            // becomes 1080 / 1.78 = 607 and width stays 1080.
            width = (int) (height * aspectRatio);
        } else {
            height = (int) (width / aspectRatio);
        }
        setMeasuredDimension(width, height);
    }
}
