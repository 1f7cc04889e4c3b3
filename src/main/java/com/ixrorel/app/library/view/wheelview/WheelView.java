/*
 * Draws a list of strings as a vertical wheel five rows tall, with the centre row in a larger,
 * darker font between two divider lines. All position state is totalScrollY, an offset in pixels
 * from initPosition. Dragging changes it directly, and a fling starts an InertiaTimerTask on a
 * background Timer every 10 ms. Settling eases it on the main-thread handler to a whole number of
 * rows, then stores the index and calls the listener. The handler also accepts MSG_INVALIDATE and
 * MSG_SETTLE, so any code holding it can ask for a redraw or a settle on the main thread.
 */
package com.ixrorel.app.library.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 滚轮选择器：上下拖动或快速滑动，停下时对齐到最近的一项
 */
public class WheelView extends View {

    /**
     * 惯性滑动每一步后刷新
     */
    private static final int MSG_INVALIDATE = 1000;
    /**
     * 惯性滑动结束，对齐到最近的一项
     */
    private static final int MSG_SETTLE = 2000;
    /**
     * 对齐动画的一步
     */
    private static final int MSG_SMOOTH_STEP = 3000;

    /**
     * 可见的条目数（奇数）
     */
    private static final int VISIBLE_COUNT = 5;

    /**
     * Bound to the main looper, so redraws and settling steps always run on the UI thread,
     * whatever thread sends the message.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INVALIDATE:
                    invalidate();
                    break;
                case MSG_SETTLE:
                    smoothScroll();
                    break;
                case MSG_SMOOTH_STEP:
                    smoothStep();
                    break;
            }
        }
    };

    /**
     * 相对 initPosition 的滚动距离（px），向上为正
     */
    int totalScrollY;

    /**
     * When true, indices wrap around the list; when false, dragging and settling are clamped to
     * the first and last rows.
     */
    boolean isLoop = false;

    /**
     * 每一项的高度
     */
    float itemHeightOuter;

    /**
     * 初始选中项
     */
    int initPosition;

    /**
     * setItems keeps the reference it is given rather than a copy.
     */
    List<String> items = new ArrayList<>();

    /**
     * Changed only by setItems and when a settle finishes, so during a drag it still holds the
     * previous choice.
     */
    private int selectedPosition;

    private OnItemSelectedListener onItemSelectedListener;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final GestureDetector gestureDetector;

    /**
     * A daemon timer thread named "wheel" that runs the fling tasks.
     */
    private final Timer timer = new Timer("wheel", true);

    private TimerTask future;

    /**
     * The raw screen Y of the last touch event, used to work out each move delta.
     */
    private float previousY;

    /**
     * The offset the settle animation moves toward, always a whole number of rows cast to int.
     */
    private int smoothTarget;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // scaledDensity follows the user's font scale; the row height is 18 × scaledDensity × 2.2,
        // so 2.0 gives rows of 79.2 px.
        float density = getResources().getDisplayMetrics().scaledDensity;
        centerPaint.setTextSize(18 * density);
        centerPaint.setColor(Color.parseColor("#101010"));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(16 * density);
        outerPaint.setColor(Color.parseColor("#AAAAAA"));
        outerPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(Color.parseColor("#DDDDDD"));
        dividerPaint.setStrokeWidth(Math.max(1, density));
        itemHeightOuter = 18 * density * 2.2f;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scrollBy(velocityY);
                return true;
            }
        });
        // With long press on, a touch held still would stop the detector from reporting a fling at
        // release.
        gestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * 设置条目和初始选中项
     */
    public void setItems(List<String> items, int position) {
        // Stops any fling or settle in progress so neither can move the new list.
        cancelFuture();
        handler.removeMessages(MSG_SMOOTH_STEP);
        this.items = items == null ? new ArrayList<>() : items;
        // Clamps the start position: 7 with 5 items becomes 4, and an empty list gives 0.
        if (position < 0)
            position = 0;
        if (position >= this.items.size())
            position = Math.max(0, this.items.size() - 1);
        initPosition = position;
        selectedPosition = position;
        totalScrollY = 0;
        invalidate();
    }

    /**
     * 当前选中的条目，没有条目时返回空字符串
     */
    public String getSelectedItem() {
        if (items.isEmpty())
            return "";
        // Clamped again so the lookup stays inside the list.
        return items.get(Math.min(Math.max(selectedPosition, 0), items.size() - 1));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * 停止惯性滑动
     */
    void cancelFuture() {
        if (future != null) {
            future.cancel();
            future = null;
        }
    }

    private void scrollBy(float velocityY) {
        cancelFuture();
        // Replaces any running task; the new one runs at once and then every 10 ms on the timer
        // thread.
        future = new InertiaTimerTask(this, velocityY);
        timer.schedule(future, 0, 10);
    }

    /**
     * 当前位置对应的条目下标
     */
    private int currentIndex() {
        if (items.isEmpty() || itemHeightOuter <= 0)
            return 0;
        // For example, initPosition 3 with 79.2 px rows and totalScrollY 100: round(1.26) is 1, so
        // the index is 4.
        int index = initPosition + Math.round(totalScrollY / itemHeightOuter);
        if (isLoop) {
            // Java's % keeps the sign, so a negative result is shifted up: with 5 items, -1 % 5 is
            // -1, and adding 5 gives 4.
            index %= items.size();
            if (index < 0)
                index += items.size();
        } else {
            index = Math.min(Math.max(index, 0), items.size() - 1);
        }
        return index;
    }

    private void smoothScroll() {
        if (items.isEmpty())
            return;
        // For example, 130 px over 79.2 px rows rounds to 2 rows, a target of 158 px. Without
        // looping, steps are clamped so the target stays between the first and last item.
        int steps = Math.round(totalScrollY / itemHeightOuter);
        if (!isLoop)
            steps = Math.min(Math.max(steps, -initPosition), items.size() - 1 - initPosition);
        smoothTarget = (int) (steps * itemHeightOuter);
        // Pending steps are removed so two settle loops never run at once.
        handler.removeMessages(MSG_SMOOTH_STEP);
        handler.sendEmptyMessage(MSG_SMOOTH_STEP);
    }

    private void smoothStep() {
        int diff = smoothTarget - totalScrollY;
        if (Math.abs(diff) <= 1) {
            totalScrollY = smoothTarget;
            invalidate();
            onSelected();
            return;
        }
        // Each step moves 30% of the remaining distance, truncated: with 28 px left it moves 8.
        // Once that truncates to 0 it moves 1 px, and within 1 px it snaps to the target and calls
        // onSelected.
        int step = (int) (diff * 0.3f);
        if (step == 0)
            step = diff > 0 ? 1 : -1;
        totalScrollY += step;
        invalidate();
        handler.sendEmptyMessageDelayed(MSG_SMOOTH_STEP, 10);
    }

    private void onSelected() {
        selectedPosition = currentIndex();
        // currentIndex keeps the index inside the list in either loop mode, so items.get is safe
        // once the list is known to be non-empty.
        if (onItemSelectedListener != null && !items.isEmpty())
            onItemSelectedListener.onItemSelected(selectedPosition, items.get(selectedPosition));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first. At ACTION_UP its result is true when onFling
        // handled the gesture, which then owns the motion and skips the immediate settle.
        boolean fling = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                handler.removeMessages(MSG_SMOOTH_STEP);
                previousY = event.getRawY();
                // Stops a scrolling parent from taking over the drag.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up lowers raw Y, which gives a positive dy and moves toward
                // later items; raw coordinates do not shift when the view itself moves.
                float dy = previousY - event.getRawY();
                previousY = event.getRawY();
                totalScrollY += (int) dy;
                if (!isLoop && !items.isEmpty()) {
                    float top = -initPosition * itemHeightOuter;
                    float bottom = (items.size() - 1 - initPosition) * itemHeightOuter;
                    // For example, 10 items with initPosition 2 and 80 px rows keep the offset
                    // between -160 and 560.
                    totalScrollY = (int) Math.min(Math.max(totalScrollY, top), bottom);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!fling)
                    smoothScroll();
                break;
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows of height, 396 px with 79.2 px rows; resolveSize lets an exact or
        // at-most parent spec override it.
        int height = (int) (itemHeightOuter * VISIBLE_COUNT);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the fling task and drops queued messages so nothing runs on a detached view.
        cancelFuture();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty())
            return;
        float centerY = getHeight() / 2f;
        float half = itemHeightOuter / 2f;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, dividerPaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, dividerPaint);

        // floor keeps the offset in the range from 0 up to one row height, negative values
        // included: -100 over 79.2 gives base -2 and offset 58.4.
        int base = (int) Math.floor(totalScrollY / itemHeightOuter);
        float offset = totalScrollY - base * itemHeightOuter;
        // range is 3, so i runs from -3 to 4: eight rows, enough to cover the five visible rows
        // plus partly shown rows at both edges.
        int range = VISIBLE_COUNT / 2 + 1;
        for (int i = -range; i <= range + 1; i++) {
            int index = initPosition + base + i;
            if (isLoop) {
                index %= items.size();
                if (index < 0)
                    index += items.size();
            } else if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = centerY + i * itemHeightOuter - offset;
            // The row whose centre lies within half a row of the middle gets the centre paint; an
            // offset of 20.8 puts row 0 at 20.8 px above centre, under half of 79.2.
            boolean center = Math.abs(y - centerY) < half;
            Paint paint = center ? centerPaint : outerPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // ascent is negative, so subtracting the mean of ascent and descent centres the glyphs
            // vertically on y.
            float baseline = y - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(items.get(index), getWidth() / 2f, baseline, paint);
        }
    }

    /**
     * 选中监听（滚动停止时回调）
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int index, String item);
    }
}
