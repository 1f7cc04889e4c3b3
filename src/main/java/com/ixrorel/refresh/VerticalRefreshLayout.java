/*
 * Reveals a refresh view at negative scroll x and a load-more view at positive scroll x by
 * shifting this layout's own scroll position with a child's unconsumed nested scroll. The reported
 * axis is vertical, yet every handler reads dx and moves the x offset, while dy values are only
 * forwarded to super. onNestedScroll grows the offsets, and onNestedPreScroll gives them back
 * before the child scrolls the other way. On release, onStopNestedScroll starts a refresh or
 * load-more, or animates back. Once a refresh or load-more starts, it stays open until the caller
 * invokes refreshComplete or loadMoreComplete.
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

public class VerticalRefreshLayout extends ConstraintLayout implements NestedScrollingParent {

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

    public VerticalRefreshLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public VerticalRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerticalRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mScroller = new OverScroller(getContext());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int getNestedScrollAxes() {
        return SCROLL_AXIS_VERTICAL;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes) {
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyConstraintSet.clone(this);
    }

    /**
     * Nested-scroll support in ViewGroup starts at API 21, so super is called only there.
     */
    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onNestedScrollAccepted(child, target, axes);
        }
    }

    /**
     * Both sides are checked on release. Below a holder's threshold its offset animates back to 0.
     * At or past the threshold, the listener and the holder's onStart run. refreshHolder must be
     * set whenever a refresh offset exists. A load-more offset can only exist once loadMoreHolder
     * is set, because onNestedScroll returns early without it.
     */
    @Override
    public void onStopNestedScroll(@NonNull View target) {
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
        // A load-more pull that reaches its threshold stays open until loadMoreComplete is called.
        if (totalLoadMoreX > 0) {
            if (!loadMoreHolder.isStandard()) {
                loadMoreComplete();
            } else {
                if (refreshListener != null) {
                    refreshListener.onLoadMore();
                    loadMoreHolder.onStart();
                }
            }
        }


    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
        if (dxUnconsumed < 0) {
            // 处理当前滑动的距离超过界限的情况
            if (Math.abs(totalRefreshX + dxUnconsumed) < refreshHolder.getWidth()) {
                // The result is cast back to int. With width 300, offset 0 and dxUnconsumed -50,
                // the offset becomes -30.
                scrollTo((int) (totalRefreshX += dxUnconsumed * 0.6), 0);
            } else {
                // Past the limit, 60% of the remaining gap is added. With width 300, offset -280
                // and a further -50 pull, the offset moves by -12 to -292.
                scrollTo((int) (totalRefreshX += -(refreshHolder.getWidth() - Math.abs(totalRefreshX))* 0.6), 0);
            }

            if (refreshHolder != null) {
                refreshHolder.onDrag(Math.abs((float) totalRefreshX / refreshHolder.getWidth()));
            }

        }

        if (dxUnconsumed > 0) {
            if (loadMoreHolder == null) return;

            // With width 300, offset 280 and dxUnconsumed 50, newDx becomes 20, so the load-more
            // offset stops at the holder width.
            int newDx = totalLoadMoreX + dxUnconsumed >= loadMoreHolder.getWidth() ? loadMoreHolder.getWidth() - totalLoadMoreX : dxUnconsumed;
            scrollTo(totalLoadMoreX += newDx, 0);
        }

    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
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
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.onNestedFling(target, velocityX, velocityY, consumed);
        }
        return false;
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {

        // An open offset claims the fling by returning true. The scroller is started with both
        // bounds at 0.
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

    public void setLoadMoreHolder(ViewHolder loadMoreHolder) {
        this.loadMoreHolder = loadMoreHolder;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 刷新完成
     */
    public void refreshComplete() {
        // The holder is reset before the 200 ms animation. Each frame writes the animated value
        // into totalRefreshX, so scrolls during the animation start from that value.
        if (refreshHolder != null) {
            refreshHolder.onDrag(0);
            refreshHolder.onStop();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(totalRefreshX, 0).setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int y = (int) valueAnimator.getAnimatedValue();
                scrollTo(totalRefreshX = y, 0);
            }
        });
        valueAnimator.start();
    }

    /**
     * Resets the load-more holder, then animates the load-more offset back to 0 over 200 ms.
     */
    public void loadMoreComplete() {
        if (loadMoreHolder != null) {
            loadMoreHolder.onDrag(0);
            loadMoreHolder.onStop();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(totalLoadMoreX, 0).setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // An ofInt animator yields Integer values, so the cast unboxes them. Storing each
                // value keeps totalLoadMoreX equal to the visible offset.
                int y = (int) valueAnimator.getAnimatedValue();
                scrollTo(totalLoadMoreX = y, 0);
            }
        });
        valueAnimator.start();
    }

}
