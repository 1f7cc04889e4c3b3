/*
 * A horizontal track for choosing where a fixed-length window starts inside a longer music clip.
 * setRange supplies lengths in milliseconds. onDraw maps them to pixels as fractions of the view
 * width, and onTouchEvent converts finger movement back to milliseconds, moving start and
 * notifying the OnClipListener. start passes through clamp on both paths, so it stays in [0,
 * duration - windowLength].
 */
package com.ixrorel.app.view.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixrorel.basic.utils.UIUtils;

/**
 * 裁剪背景音乐：整条横条代表音乐全长，高亮窗口代表作品时长，左右拖动选择音乐起始位置（毫秒）
 */
public class ClipMusicView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint windowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /**
     * 音乐全长、窗口长度、起始位置（毫秒）
     */
    private int duration;
    /**
     * This is a long while duration and start are ints, so maxStart casts the difference back to
     * int.
     */
    private long windowLength;
    private int start;

    /**
     * X of the previous touch event; each move is applied relative to it, not to the down point.
     */
    private float lastX;
    private OnClipListener listener;

    public ClipMusicView(Context context) {
        this(context, null);
    }

    public ClipMusicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#4DFFFFFF"));
        windowPaint.setColor(Color.parseColor("#FFD21E"));
    }

    public void setOnSeekBarChangeListener(OnClipListener listener) {
        this.listener = listener;
    }

    /**
     * @param duration     音乐全长（毫秒）
     * @param windowLength 作品时长（毫秒），即可选取的长度
     * @param start        当前起始位置（毫秒）
     */
    public void setRange(int duration, long windowLength, int start) {
        this.duration = duration;
        this.windowLength = windowLength;
        // An out-of-range start is clamped without complaint, and no listener callback fires here.
        this.start = clamp(start);
        invalidate();
    }

    /**
     * Example: duration 30000 with window 10000 gives 20000. When the window is as long as the
     * music or longer, this is 0 and start cannot move.
     */
    private int maxStart() {
        return (int) Math.max(0, duration - windowLength);
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(value, maxStart()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = UIUtils.dip2px(getContext(), 4);
        // The track fills the middle half of the view's height.
        float top = getHeight() / 4f;
        float bottom = getHeight() * 3 / 4f;
        rect.set(0, top, getWidth(), bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // Without a duration nothing can be scaled, so only the background track is drawn.
        if (duration <= 0) {
            return;
        }
        float left = getWidth() * (float) start / duration;
        // Capped at the full width so a window reaching past the music's end does not overflow.
        // Example: width 600, duration 30000, start 6000, window 10000 gives left 120 and right
        // 320.
        float right = getWidth() * Math.min(1f, (float) (start + windowLength) / duration);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, windowPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before layout or setRange lets the touch go elsewhere and avoids
        // dividing by a zero width.
        if (duration <= 0 || getWidth() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (listener != null) {
                    listener.onClipStart();
                }
                return true;
            // The pixel delta becomes milliseconds in proportion to duration. Example: width 600,
            // duration 30000, a 20px move gives an offset of 1000 ms.
            case MotionEvent.ACTION_MOVE:
                // 拖动的距离按比例换算为毫秒
                int offset = (int) ((event.getX() - lastX) / getWidth() * duration);
                lastX = event.getX();
                int newStart = clamp(start + offset);
                // The listener hears only real changes, so pushing past either end produces no
                // repeated callbacks.
                if (newStart != start) {
                    start = newStart;
                    invalidate();
                    if (listener != null) {
                        listener.onClipChanged(start);
                    }
                }
                return true;
            // onClipEnd fires for both release and cancel, so every onClipStart gets a matching
            // end.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onClipEnd();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 裁剪回调，位置单位为毫秒
     */
    public interface OnClipListener {
        void onClipStart();

        void onClipChanged(int position);

        void onClipEnd();
    }
}
