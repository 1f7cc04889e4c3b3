/*
 * Root layout of the home screen that slides a separately supplied panel view down by a fixed
 * drawer height and back up, and drives the pull-to-refresh header. setPanelView must run after
 * the layout's children exist, because it looks up the header, refresh layout, label and animation
 * views by id; the refresh methods dereference those views, so they depend on it as well. While
 * open, a touch-down below the drawer height is swallowed and reported through the callback
 * instead of closing the panel directly, so the caller decides whether to call close.
 */
package com.ixrorel.app.view.play;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixrorel.app.R;
import com.ixrorel.basic.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页根布局
 */
public class IndexRootLayout extends FrameLayout implements IndexDrawer {

    // 浮层 滑动的View
    private View panelView;
    private LottieAnimationView pullAnimationView;
    private TextView pullRefreshTv;
    private View pullRefreshLayout;
    private View headerView;
    private boolean isOpen = false;
    /**
     * Distance in pixels the panel moves when opened; also the y boundary below which a touch-down
     * on an open drawer is intercepted.
     */
    private float drawerHeight;
    // 回调接口
    private Callback callback;

    public IndexRootLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public IndexRootLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndexRootLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 129dp converted to pixels plus the page top padding dimension, computed once at
        // construction.
        drawerHeight = UIUtils.dip2px(getContext(), 129) + getResources().getDimension(R.dimen.page_padding_top);
    }

    @Override
    public void setPanelView(View panelView) {
        this.panelView = panelView;
        // Lookups happen here rather than in init because children inflated from XML are added
        // only after the constructor has returned.
        headerView = findViewById(R.id.header_layout);
        pullRefreshLayout = findViewById(R.id.pull_refresh_layout);
        pullRefreshTv = findViewById(R.id.tv_pull_refresh);
        pullAnimationView = findViewById(R.id.animation_view);
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 滑动到底部
     */
    @Override
    public void open() {
        isOpen = true;
        // Animates the panel's absolute y from 0 to drawerHeight over 250 ms; the start value is
        // fixed, so calling open mid-close restarts from the top.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, "y", 0f, drawerHeight);
        animator.setDuration(250);
        animator.start();
    }

    /**
     * 还原到顶部
     */
    @Override
    public void close() {
        isOpen = false;
        // Mirrors open, running y from drawerHeight back to 0 over 250 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, "y", drawerHeight, 0f);
        animator.setDuration(250);
        animator.start();
    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a fresh touch-down is checked: with the drawer open and the finger below
        // drawerHeight, where the slid panel now sits, returning true takes the gesture away from
        // the children and hands the close decision to the callback.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isOpen && ev.getY() > drawerHeight) {
            if (callback != null) {
                callback.onClose();
            }
            return true;
        } else {
            // Every other event, including all touches while closed, keeps FrameLayout's default
            // interception.
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * jicangHight is the current pull offset in pixels and ratio the pull progress; the header
     * follows the offset and fades out, e.g. ratio 0.25 gives alpha 0.5, reaching 0 at ratio 0.5.
     */
    public void onRefreshProgressChanged(int jicangHight, float ratio) {
        headerView.setY(jicangHight);
        headerView.setAlpha(1.0f - ratio * 2);
        // Below half progress the refresh indicator stays faint at 0.3 times the ratio (0.4 gives
        // 0.12); from half onward its alpha equals the ratio, so it jumps from about 0.15 to 0.5
        // at the threshold. In both branches it sits at 30% of the offset and the animation frame
        // tracks the ratio.
        if (ratio < 0.5) {
            pullRefreshLayout.setY(jicangHight * 0.3f);
            pullRefreshLayout.setAlpha(0.3f * ratio);
            pullAnimationView.setProgress(ratio);
            if (ratio >= 1.0f) {
                //松开刷新
                pullRefreshTv.setText("松开刷新");
            } else {
                pullRefreshTv.setText("下拉刷新");
            }
        } else {
            pullRefreshLayout.setY(jicangHight * 0.3f);
            pullRefreshLayout.setAlpha(ratio);
            pullAnimationView.setProgress(ratio);
            // The label shows the release prompt once progress reaches 1.0 and the pull prompt
            // below that.
            if (ratio >= 1.0f) {
                //松开刷新
                pullRefreshTv.setText("松开刷新");
            } else {
                pullRefreshTv.setText("下拉刷新");
            }
        }
    }

    /**
     * Switches the indicator to the loading animation asset, loops it indefinitely with a repeat
     * count of -1, and records an analytics event for the pull-refresh.
     */
    public void onRefreshStart() {
        pullAnimationView.setAnimation("anim/home_loading_l.json");
        pullAnimationView.setRepeatCount(-1);
        pullAnimationView.playAnimation();
        MobclickAgent.onEvent(getContext().getApplicationContext(), "event_index_pull_refresh");
    }

    /**
     * Stops the loop and loads the pull-state asset without playing it, so the next
     * onRefreshProgressChanged can set its frame by progress again.
     */
    public void onRefreshEnd() {
        pullAnimationView.cancelAnimation();
        pullAnimationView.setAnimation("anim/home_loading_p.json");
        pullAnimationView.setRepeatCount(-1);
    }
}
