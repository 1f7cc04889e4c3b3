/*
 * Frame that holds one ZoomVideoView, created in the constructor to fill the frame and stay
 * centred, and passes aspect ratio changes straight to that child.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * 自适应屏幕视频视图
 */
public class AdaptiveVideoView extends FrameLayout {

    private ZoomVideoView zoomVideoView;

    public AdaptiveVideoView(Context context) {
        // Delegates so that both constructors create the child through initVideoView.
        this(context, null);
    }

    public AdaptiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    private void initVideoView(Context context) {

        zoomVideoView = new ZoomVideoView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(zoomVideoView, layoutParams);

    }

    public void setAspectRatio(float ratio) {
        if (zoomVideoView != null) {
            zoomVideoView.setAspectRatio(ratio);
        }
    }

    public ZoomVideoView getZoomVideoView() {
        return zoomVideoView;
    }
}
