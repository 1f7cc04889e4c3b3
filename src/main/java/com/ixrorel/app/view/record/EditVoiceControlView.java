/*
 * A strip of sound-effect blocks that shares the waveform's pixel scale and sits inside a
 * HorizontalScrollView. Each EditControlEffectBean stores a left and width in pixels, with
 * halfScreenSize as time zero. addEffect places a new block at the scroll position plus that
 * offset, and onEffectRangeChanged converts edges back to milliseconds through WaveDrawTool. On
 * DOWN, touch handling decides whether a press hits the selected block's body or one of its ends.
 * On MOVE past touch slop, it drags relative to the values saved at DOWN. On UP, it either toggles
 * selection for a tap or reports the new range. current is always null or one of the objects in
 * effects.
 */
package com.ixrorel.app.view.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import com.ixrorel.app.bean.record.EditControlEffectBean;
import com.ixrorel.app.error.PointException;
import com.ixrorel.app.tool.WaveDrawTool;
import com.ixrorel.basic.utils.DeviceUtil;
import com.ixrorel.basic.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑页的音效轨道：与波形同一坐标（屏幕中线为0时刻，左侧留半屏），
 * 每个音效是一个色块。点击选中/取消，拖动选中的色块移动，拖动两端调整长短，可删除选中的音效。
 */
public class EditVoiceControlView extends View {

    /**
     * 拖动方式
     */
    private static final int DRAG_NONE = 0;
    /**
     * DRAG_LEFT and DRAG_RIGHT resize by moving one edge while the other stays where it was at
     * ACTION_DOWN.
     */
    private static final int DRAG_MOVE = 1;
    private static final int DRAG_LEFT = 2;
    private static final int DRAG_RIGHT = 3;

    /**
     * Drawing follows list order, and findEffect searches it backwards, so where blocks overlap
     * the later one wins both.
     */
    private List<EditControlEffectBean> effects = new ArrayList<>();
    private EditControlEffectBean current;
    private EditListener editListener;

    private Paint effectPaint;
    private Paint selectedPaint;
    private Paint handlePaint;
    private RectF rectF = new RectF();

    /**
     * Half the screen width in px, read once in init; it is the blank lead-in before time zero and
     * the matching margin after the end.
     */
    private int halfScreenSize;
    private float handleWidth;
    private float radius;
    /**
     * Shortest block in px, equal to 200 ms; it applies both to new effects and to resizing.
     */
    private int minWidth;
    private int touchSlop;

    /**
     * downX, downLeft and downWidth snapshot the gesture start. drag always works from them plus
     * the total offset, so rounding does not build up across MOVE events.
     */
    private float downX;
    private int downLeft;
    private int downWidth;
    private int dragMode = DRAG_NONE;
    /**
     * Becomes true once the finger passes touchSlop and stays true until the next DOWN; on
     * ACTION_UP it separates taps from drags.
     */
    private boolean moved;

    public EditVoiceControlView(Context context) {
        super(context);
        init(context);
    }

    public EditVoiceControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditVoiceControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Uses the screen width, not this view's width, so the zero point matches the centre line
        // of the screen.
        halfScreenSize = DeviceUtil.getScreenSize(context).widthPixels / 2;
        handleWidth = UIUtils.dip2px(context, 8);
        radius = UIUtils.dip2px(context, 4);
        // 最短200毫秒
        minWidth = (int) WaveDrawTool.durationToPx(context, 200);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        effectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        effectPaint.setStyle(Paint.Style.FILL);
        effectPaint.setColor(Color.argb(0x80, 0xff, 0xe2, 0x0b));

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(Color.rgb(0xff, 0xe2, 0x0b));

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(Color.WHITE);
    }

    public void setEditListener(EditListener editListener) {
        this.editListener = editListener;
    }

    /**
     * 恢复已有的音效显示
     */
    public void setEffects(List<EditControlEffectBean> effects) {
        // The caller's beans are copied into this view's own list, so adding or removing here
        // never changes the caller's list. The bean objects themselves are shared, and drag
        // mutates them.
        this.effects.clear();
        if (effects != null) {
            this.effects.addAll(effects);
        }
        // The previous selection is dropped without an onSelectedChanged callback.
        current = null;
        invalidate();
    }

    public List<EditControlEffectBean> getEffects() {
        // A new list holding the same bean objects, so callers can reorder it freely but edits to
        // a bean show up here.
        return new ArrayList<>(effects);
    }

    /**
     * 当前选中的音效，未选中时为null
     */
    public EditControlEffectBean getCurrent() {
        return current;
    }

    /**
     * 在当前播放位置（屏幕中线）添加音效
     *
     * @param id       音效id
     * @param duration 音效时长（毫秒）
     */
    public EditControlEffectBean addEffect(String id, int duration) throws PointException {
        // Scroll offset plus the lead-in is the px position under the screen's centre line.
        // Example: half screen 540, scrolled 300, gives left 840.
        int left = halfScreenSize + getScrollPosition();
        // getWidth() - halfScreenSize marks the end of the recording, the same margin drag uses
        // for maxLeft.
        if (left >= getWidth() - halfScreenSize) {
            throw new PointException("已经到录音结尾了，不能添加音效");
        }
        // Only the centre-line point is tested against existing blocks.
        if (findEffect(left) != null) {
            throw new PointException("当前位置已有音效");
        }
        // Very short sounds still get a block at least minWidth wide.
        int width = Math.max(minWidth, (int) WaveDrawTool.durationToPx(getContext(), duration));
        EditControlEffectBean bean = new EditControlEffectBean(id, left, width);
        effects.add(bean);
        // postInvalidate queues the redraw through the UI thread's message queue.
        postInvalidate();
        return bean;
    }

    /**
     * 删除选中的音效
     */
    public void deleteCurrent() {
        // With no selection this does nothing, and no onDelete is sent.
        if (current == null) {
            return;
        }
        EditControlEffectBean bean = current;
        effects.remove(bean);
        current = null;
        invalidate();
        // onDelete runs after the bean is already removed and deselected; no
        // onSelectedChanged(false) is sent for it.
        if (editListener != null) {
            editListener.onDelete(bean);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        for (EditControlEffectBean bean : effects) {
            // The selected block is skipped here and drawn after the loop, so no unselected block
            // ever covers it.
            if (bean == current) {
                continue;
            }
            rectF.set(bean.getLeft(), 0, bean.getRight(), height);
            canvas.drawRoundRect(rectF, radius, radius, effectPaint);
        }
        // 选中的画在最上层，两端为调整长短的把手
        if (current != null) {
            rectF.set(current.getLeft(), 0, current.getRight(), height);
            canvas.drawRoundRect(rectF, radius, radius, selectedPaint);
            rectF.set(current.getLeft(), 0, current.getLeft() + handleWidth, height);
            canvas.drawRoundRect(rectF, radius, radius, handlePaint);
            rectF.set(current.getRight() - handleWidth, 0, current.getRight(), height);
            canvas.drawRoundRect(rectF, radius, radius, handlePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                moved = false;
                dragMode = DRAG_NONE;
                // Only the selected block can be dragged. A press anywhere else leaves dragMode at
                // DRAG_NONE and the parent is never told to stop intercepting, so the timeline can
                // still scroll.
                if (current != null && x >= current.getLeft() && x <= current.getRight()) {
                    // The grab zones are twice the drawn handle width and the left one is tested
                    // first. Example: with 8dp handles each zone is 16dp; on a 20dp block, the
                    // first 16dp resize the left edge and the rest resize the right.
                    if (x <= current.getLeft() + handleWidth * 2) {
                        dragMode = DRAG_LEFT;
                    } else if (x >= current.getRight() - handleWidth * 2) {
                        dragMode = DRAG_RIGHT;
                    } else {
                        dragMode = DRAG_MOVE;
                    }
                    downLeft = current.getLeft();
                    downWidth = current.getWidth();
                    // 拖动选中的音效时时间轴不滚动
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                // Every down is claimed so that MOVE and UP keep arriving, which tap detection on
                // empty space needs too.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once set, moved stays true for the gesture, so sliding back near downX does not
                // turn a drag into a tap.
                if (!moved && Math.abs(x - downX) > touchSlop) {
                    moved = true;
                }
                if (moved && dragMode != DRAG_NONE) {
                    drag((int) (x - downX));
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap selects the block under the finger, deselects it if it was already
                // selected, and clears the selection on empty space, since findEffect then returns
                // null and select(null) leaves current null.
                if (!moved) {
                    select(findEffect((int) x));
                } else if (dragMode != DRAG_NONE && current != null && editListener != null) {
                    // Edges are shifted by the lead-in so that time zero maps to 0 ms.
                    int start = WaveDrawTool.pxToDuration(getContext(), current.getLeft() - halfScreenSize);
                    int end = WaveDrawTool.pxToDuration(getContext(), current.getRight() - halfScreenSize);
                    editListener.onEffectRangeChanged(current, start, end);
                }
                dragMode = DRAG_NONE;
                return true;
            // A cancelled drag keeps the position of the last MOVE and reports no range change.
            case MotionEvent.ACTION_CANCEL:
                dragMode = DRAG_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 移动或调整选中音效，起点不早于0时刻、不晚于录音结尾
     */
    private void drag(int dx) {
        if (current == null) {
            return;
        }
        int minLeft = halfScreenSize;
        // Taking the max keeps the range non-empty when the view is no wider than one screen. The
        // -1 keeps a block's start strictly before the end, matching addEffect's check.
        int maxLeft = Math.max(minLeft, getWidth() - halfScreenSize - 1);
        int right = downLeft + downWidth;
        switch (dragMode) {
            case DRAG_MOVE:
                current.setLeft(clamp(downLeft + dx, minLeft, maxLeft));
                break;
            case DRAG_LEFT:
                // The upper bound right - minWidth keeps at least minWidth, and width is
                // recomputed from the original right edge so that edge stays still. Example:
                // downLeft 600, downWidth 300 (right 900), minWidth 40, dx +400 gives left 860 and
                // width 40.
                int left = clamp(downLeft + dx, minLeft, Math.min(maxLeft, right - minWidth));
                current.setLeft(left);
                current.setWidth(right - left);
                break;
            case DRAG_RIGHT:
                // Left stays put; width changes by dx but never drops below minWidth.
                current.setWidth(Math.max(minWidth, downWidth + dx));
                break;
            default:
                break;
        }
        invalidate();
    }

    private void select(EditControlEffectBean bean) {
        EditControlEffectBean old = current;
        // Tapping the already-selected block toggles it off.
        current = bean == old ? null : bean;
        invalidate();
        if (editListener == null) {
            return;
        }
        // The listener sees the old block's false before the new block's true; re-tapping the same
        // block reports only false.
        if (old != null && old != current) {
            editListener.onSelectedChanged(old, false);
        }
        if (current != null) {
            editListener.onSelectedChanged(current, true);
        }
    }

    /**
     * 找到包含该位置的音效，选中的优先
     */
    private EditControlEffectBean findEffect(int x) {
        // The selected block is checked first so that, where blocks overlap, a tap hits the one
        // drawn on top.
        if (current != null && x >= current.getLeft() && x <= current.getRight()) {
            return current;
        }
        // Searching in reverse matches drawing order: the block drawn last is found first.
        for (int i = effects.size() - 1; i >= 0; i--) {
            EditControlEffectBean bean = effects.get(i);
            if (x >= bean.getLeft() && x <= bean.getRight()) {
                return bean;
            }
        }
        return null;
    }

    /**
     * 所在时间轴的滚动距离，即当前播放位置
     */
    private int getScrollPosition() {
        ViewParent parent = getParent();
        // Walks up through all ancestors, because the scroll view need not be the direct parent;
        // if none is found, the position is 0.
        while (parent != null) {
            if (parent instanceof HorizontalScrollView) {
                return ((HorizontalScrollView) parent).getScrollX();
            }
            parent = parent.getParent();
        }
        return 0;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * 音效编辑监听
     */
    public interface EditListener {

        /**
         * 选中状态改变
         */
        void onSelectedChanged(EditControlEffectBean effectBean, boolean isSelected);

        /**
         * 音效已删除
         */
        void onDelete(EditControlEffectBean effectBean);

        /**
         * 音效移动或调整长短后的时间范围
         *
         * @param left  起点（毫秒）
         * @param right 终点（毫秒）
         */
        void onEffectRangeChanged(EditControlEffectBean effectBean, int left, int right);
    }
}
