/*
 * A horizontal timeline whose scroll offset in px stands for playback time, converted both ways
 * with WaveDrawTool. dispatchTouchEvent brackets every user gesture with onStartTrackingTouch and
 * onStopTrackingTouch, and onScrollChanged reports each scroll as a progress in milliseconds.
 * seekTo moves the view for playback while suppressing that scroll report and sending the exact
 * duration instead. tracking is true for the whole gesture and is passed on as fromUser; while it
 * is set, playback seeks are dropped so they don't move the timeline under the finger.
 */
package com.ixrorel.app.view.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.ixrorel.app.tool.WaveDrawTool;

/**
 * 编辑页的时间轴：横向滚动的距离即播放位置（50ms = 3dp，屏幕中线为当前位置）。
 * 用户拖动时回调开始、进度（fromUser=true）和结束；seekTo 由播放进度驱动（fromUser=false）。
 */
public class EditVoiceScrollView extends HorizontalScrollView {

    private OnSeekChangeListener onSeekChangeListener;
    /**
     * 用户是否正在拖动
     */
    private boolean tracking;
    /**
     * 是否正在按播放进度滚动
     */
    private boolean seeking;

    public EditVoiceScrollView(Context context) {
        super(context);
        init();
    }

    public EditVoiceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditVoiceScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener onSeekChangeListener) {
        this.onSeekChangeListener = onSeekChangeListener;
    }

    /**
     * 滚动到指定的播放位置，用户拖动时忽略
     *
     * @param duration 播放位置（毫秒）
     */
    public void seekTo(int duration) {
        // Seeks that arrive while the user holds the timeline are dropped, not queued.
        if (tracking) {
            return;
        }
        int x = (int) WaveDrawTool.durationToPx(getContext(), duration);
        // The scroll runs later on the UI thread, so tracking is checked again in case a touch
        // began in between.
        post(() -> {
            if (tracking) {
                return;
            }
            // 回调原样的播放位置，避免像素换算的误差让播放位置倒退
            seeking = true;
            // seeking is true only around this scrollTo, which makes onScrollChanged skip its own
            // pixel-based callback.
            scrollTo(x, 0);
            seeking = false;
            if (onSeekChangeListener != null) {
                // fromUser false marks the change as coming from playback.
                onSeekChangeListener.onSeekProgressChanged(duration, false);
            }
        });
    }

    /**
     * 松手后停在手指离开的位置，不做惯性滚动
     */
    @Override
    public void fling(int velocityX) {
    }

    /**
     * 在分发处判断按下和抬起，子view（音效块）禁止拦截时也能收到
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Starts before super so tracking is already true when the gesture's first scroll
            // reaches onScrollChanged.
            startTracking();
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // Stops after super so the gesture's final scroll still reports fromUser true.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            stopTracking();
        }
        return handled;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!seeking && onSeekChangeListener != null) {
            // The value is rounded through pxToDuration. Any scroll outside both a gesture and
            // seekTo reports fromUser false.
            onSeekChangeListener.onSeekProgressChanged(WaveDrawTool.pxToDuration(getContext(), l), tracking);
        }
    }

    private void startTracking() {
        // These guards make start and stop each fire at most once per gesture.
        if (tracking) {
            return;
        }
        tracking = true;
        if (onSeekChangeListener != null) {
            onSeekChangeListener.onStartTrackingTouch();
        }
    }

    private void stopTracking() {
        if (!tracking) {
            return;
        }
        tracking = false;
        if (onSeekChangeListener != null) {
            onSeekChangeListener.onStopTrackingTouch();
        }
    }

    /**
     * 时间轴拖动监听
     */
    public interface OnSeekChangeListener {

        void onStartTrackingTouch();

        /**
         * @param progress 播放位置（毫秒）
         * @param fromUser 是否由用户拖动产生
         */
        void onSeekProgressChanged(int progress, boolean fromUser);

        void onStopTrackingTouch();
    }
}
