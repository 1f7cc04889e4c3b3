/*
 * Implements a pull-down-to-refresh container driven by the nested-scroll callbacks of a
 * vertically scrolling descendant. Only the pull offset is tracked, in dyTotal. Downward scroll
 * the child cannot consume grows the offset in onNestedScroll. Upward scroll shrinks it first in
 * onNestedPreScroll. Releasing in onStopNestedScroll either starts a refresh or animates the
 * offset back to 0. Each change is reported to the progress listener, which is expected to move or
 * draw the header. setRefreshing(false) ends a refresh and animates the offset home.
 */
package com.ixrorel.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrorel.basic.utils.UIUtils;

public class IndexRefreshLayout extends FrameLayout implements NestedScrollingChild {

    /**
     * Pull offset in pixels: 0 at rest and negative while pulled down; onNestedScroll never lets
     * it go below -maxHeight.
     */
    private int dyTotal;
    /**
     * Pull limit: 70 dp converted to pixels and truncated to a whole number before being stored as
     * a float, so the progress divisions below are float divisions.
     */
    private float maxHeight;
    /**
     * isRefresh blocks both the pre-scroll take-back and the spring-back while a refresh runs;
     * canRefresh only gates pulling further down.
     */
    private boolean isRefresh, canRefresh = true;
    private OnRefreshListener onRefreshListener;
    private OnProgressChangeListener progressListener;

    public IndexRefreshLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public IndexRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndexRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public IndexRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        maxHeight = (int) UIUtils.dip2px(context, 70);
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (dyConsumed == 0) {
            // 不能下拉了还是继续下拉
            if (dyUnconsumed < 0) {
                // 下拉
                if (canRefresh && -dyTotal < maxHeight) {
                    // 不超过剩余的下拉距离
                    float remain = maxHeight + dyTotal;
                    int dy;
                    // Clamps the step so the offset stops exactly at the limit: with maxHeight
                    // 210, dyTotal -180 and dyUnconsumed -50, remain is 30, so dy becomes -30 and
                    // dyTotal lands on -210.
                    if (dyUnconsumed + remain < 0) {
                        dy = (int) -remain;
                    } else {
                        dy = dyUnconsumed;
                    }
                    dyTotal += dy;
                    if (progressListener != null) {
                        // Reports pixels pulled and the fraction of the limit reached, for example
                        // 105 px of 210 gives 0.5.
                        float progress = -1*dyTotal / maxHeight;
                        progressListener.onProgressChanged(-1*dyTotal, progress);
                    }
                }
            }
        }
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        // Downward scroll is left to onNestedScroll; only upward movement can shrink the offset
        // here.
        if (dy < 0) {
            return;
        }
        if (dyTotal < 0 && !isRefresh) {
            // 下拉中
            int dy1 = Math.min(-1 * dyTotal, dy);
            // Takes back the offset before the child scrolls: with dyTotal -40 and dy 100, 40 px
            // are consumed, dyTotal returns to 0, and the remaining 60 px go to the child.
            consumed[1] = dy1;
            dyTotal += dy1;
            if (progressListener != null) {
                float progress = -1*dyTotal / maxHeight;
                progressListener.onProgressChanged(-1*dyTotal, progress);
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes) {
        // Accepts only a purely vertical axes value; any other combination declines the nested
        // scroll, so none of the callbacks above run.
        if (axes == ViewCompat.SCROLL_AXIS_VERTICAL) {
            return true;
        }
        return false;
    }

    @Override
    public void onStopNestedScroll(View target) {
        // Releasing at or past the limit starts a refresh and leaves the offset where it is;
        // otherwise, unless a refresh is running, the offset springs back to 0.
        if (!isRefresh && -dyTotal >= maxHeight) {
            isRefresh = true;
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
        } else if (!isRefresh) {
            if (progressListener != null) {
                // The reset to 0 happens inside the animator, which is created only when a
                // progress listener is set; otherwise dyTotal keeps its value.
                ValueAnimator animator = ValueAnimator.ofInt(dyTotal, 0);
                animator.setDuration(150);
                animator.addUpdateListener(animation -> {
                    dyTotal = (int) animation.getAnimatedValue();
                    progressListener.onProgressChanged(-dyTotal, -dyTotal / maxHeight);
                });
                animator.start();
            }
        }
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setProgressListener(OnProgressChangeListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setRefreshing(boolean isRefreshing) {
        // Repeated calls with the current state do nothing, so a second setRefreshing(false)
        // starts no second animation.
        if (isRefresh == isRefreshing) {
            return;
        }
        // Only the refreshing-to-idle transition animates the header back over 300 ms;
        // setRefreshing(true) just sets the flag and leaves the offset as it is.
        if (isRefresh && progressListener != null) {
            ValueAnimator animator = ValueAnimator.ofInt(dyTotal, 0);
            animator.setDuration(300);
            animator.addUpdateListener(animation -> {
                dyTotal = (int) animation.getAnimatedValue();
                progressListener.onProgressChanged(-dyTotal, -dyTotal / maxHeight);
            });
            animator.start();
        }
        // The flag is cleared right away, while the offset keeps animating on later frames.
        isRefresh = isRefreshing;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnProgressChangeListener {
        /**
         * progress is the pulled distance in pixels; extent is that distance divided by the pull
         * limit, reaching 1 at the limit.
         */
        void onProgressChanged(int progress, float extent);
    }
}
