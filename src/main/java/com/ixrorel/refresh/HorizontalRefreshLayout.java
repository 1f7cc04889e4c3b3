/*
 * Turns a child's horizontal overscroll into a shift of this layout's own scroll position,
 * revealing a refresh view at negative x and a load-more view at positive x. onNestedScroll grows
 * the offsets from unconsumed dx, and onNestedPreScroll takes the offset back before the child
 * scrolls the other way. On release, onStopNestedScroll either starts a refresh or snaps back.
 * totalRefreshX and totalLoadMoreX hold the offset each side last passed to scrollTo. After
 * onRefresh, refreshComplete must be called to close the refresh view.
 */
package com.ixrorel.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.view.NestedScrollingParent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.OverScroller;

public class HorizontalRefreshLayout extends ConstraintLayout implements NestedScrollingParent {

    // 刷新视图
    private ViewHolder refreshHolder;
    // 加载更多视图
    private ViewHolder loadMoreHolder;

    private RefreshListener refreshListener;

    /**
     * 总共拉动距离 向下拉为负值 向上拉为正值
     */
    private int totalRefreshX = 0;
    /**
     * Offset of the load-more side, kept between 0 and the load-more holder's width by
     * onNestedScroll.
     */
    private int totalLoadMoreX = 0;

    private ConstraintSet applyConstraintSet = new ConstraintSet();

    private OverScroller mScroller;

    public HorizontalRefreshLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HorizontalRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        mScroller = new OverScroller(getContext());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int getNestedScrollAxes() {
        return SCROLL_AXIS_HORIZONTAL;
    }

    /**
     * Accepts every nested scroll whatever its axes, so vertical scrolls also reach the callbacks
     * below. Only their dx values are acted upon.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyConstraintSet.clone(this);
    }

    /**
     * The ViewGroup nested-scroll methods exist only from API 21, so super is called only there.
     */
    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onNestedScrollAccepted(child, target, axes);
        }
    }

    /**
     * Only the refresh side is handled on release. Below the holder's threshold the offset
     * animates back to 0. At or past it, onRefresh and the holder's onStart run and the offset
     * stays open until refreshComplete. refreshHolder must already be set, and with no listener
     * the offset is simply left where it is.
     */
    @Override
    public void onStopNestedScroll(View target) {
        // 触发刷新
        if (totalRefreshX < 0) {
            if (!refreshHolder.isStandard()) {
                refreshComplete();
            } else {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                    refreshHolder.onStart();
                }
            }
        }


    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
        if (dxUnconsumed < 0) {
            // 处理当前滑动的距离超过界限的情况
            if (Math.abs(totalRefreshX + dxUnconsumed) < refreshHolder.getWidth()) {
                // The compound assignment casts back to int. With width 300, offset 0 and
                // dxUnconsumed -50, the check sees 50 < 300 and the offset becomes (int) -30.0 =
                // -30.
                scrollTo((int) (totalRefreshX += dxUnconsumed * 0.6), 0);
            } else {
                // Near the limit only 60% of the remaining gap is added. With width 300, offset
                // -280 and dxUnconsumed -50, the offset moves by -12 to -292.
                scrollTo((int) (totalRefreshX += -(refreshHolder.getWidth() - Math.abs(totalRefreshX))* 0.6), 0);
            }

            if (refreshHolder != null) {
                // The ratio of offset to holder width: an offset of -30 on width 300 gives 0.1.
                refreshHolder.onDrag(Math.abs((float) totalRefreshX / refreshHolder.getWidth()));
            }

        }

        if (dxUnconsumed > 0) {
            if (loadMoreHolder == null) return;

            // Clamps the load-more offset to the holder width. With width 300, offset 280 and
            // dxUnconsumed 50, only 20 is added, giving 300.
            int newDx = totalLoadMoreX + dxUnconsumed >= loadMoreHolder.getWidth() ? loadMoreHolder.getWidth() - totalLoadMoreX : dxUnconsumed;
            scrollTo(totalLoadMoreX += newDx, 0);
        }

    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // 刷新
        if (dx > 0) {
            if (totalRefreshX < 0) {
                // 滑动的距离大于目前所在的距离，坐标修正为0；
                int newDx = totalRefreshX + dx > 0 ? -totalRefreshX : dx;
                consumed[0] = newDx;
                scrollTo(totalRefreshX += newDx, 0);
                if (refreshHolder != null) {
                    refreshHolder.onDrag(Math.abs((float) totalRefreshX / refreshHolder.getWidth()));
                }
            }
        }

        if (dx < 0) {
            if (totalLoadMoreX > 0 && loadMoreHolder != null) {
                // 滑动的距离小于0，坐标修正为0；
                int newDy = totalLoadMoreX + dx > 0 ? dx : -totalLoadMoreX;
                consumed[0] = newDy;
                scrollTo(totalLoadMoreX += newDy, 0);
            }
        }
        // No dy is marked as consumed, so the child keeps the vertical motion.
        consumed[1] = 0;

    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.onNestedFling(target, velocityX, velocityY, consumed);
        }
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {

        // While an offset is open, the fling is handed to the scroller with both bounds at 0.
        // Returning true keeps the child from flinging.
        if (velocityX > 0) {
            if (totalRefreshX < 0) {
                mScroller.fling(totalRefreshX, 0, (int) velocityX, 0, 0, 0, 0, 0);
                return true;
            }
        }

        if (velocityX < 0) {
            if (totalLoadMoreX > 0 && loadMoreHolder != null) {
                mScroller.fling(-totalLoadMoreX, 0, (int) velocityX, 0, 0, 0, 0, 0);
                return true;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.onNestedPreFling(target, velocityX, velocityY);
        }
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    public void setRefreshHolder(ViewHolder refreshHolder) {
        this.refreshHolder = refreshHolder;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 刷新完成
     */
    public void refreshComplete() {
        // The holder is reset first. A 200 ms animation then runs from the current offset to 0 and
        // writes each frame into totalRefreshX, so later pre-scroll math starts from the animated
        // position.
        if (refreshHolder != null) {
            refreshHolder.onDrag(0);
            refreshHolder.onStop();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(totalRefreshX, 0).setDuration(200);
        valueAnimator.addUpdateListener(valueAnimator1 -> scrollTo(totalRefreshX = (Integer) valueAnimator1.getAnimatedValue(), 0));
        valueAnimator.start();
    }

}
