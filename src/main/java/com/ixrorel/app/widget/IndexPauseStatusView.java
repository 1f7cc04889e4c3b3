/*
 * A pause icon whose show and hide either animate over DURATION ms or switch at once. Both start
 * by cancelling any running animation, so a hide's pending end action cannot make the icon GONE
 * after a later show.
 */
package com.ixrorel.app.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 首页作品暂停时显示的暂停图标
 */
public class IndexPauseStatusView extends AppCompatImageView {

    /**
     * Milliseconds, used for both the fade-in with scale and the fade-out.
     */
    private static final long DURATION = 200;

    public IndexPauseStatusView(Context context) {
        super(context);
    }

    public IndexPauseStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexPauseStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show(boolean anim) {
        animate().cancel();
        setVisibility(View.VISIBLE);
        if (anim) {
            // Starts transparent and 1.5 times larger, so the icon shrinks into place while fading
            // in.
            setAlpha(0f);
            setScaleX(1.5f);
            setScaleY(1.5f);
            animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION).start();
        } else {
            // Resets alpha and scale, which a cancelled or finished fade may have left at other
            // values.
            setAlpha(1f);
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    public void hide(boolean anim) {
        animate().cancel();
        // Only a visible icon is faded; otherwise it is hidden at once. Alpha stays 0 after the
        // fade, which is why show always sets it again.
        if (anim && getVisibility() == View.VISIBLE) {
            animate().alpha(0f).setDuration(DURATION)
                    .withEndAction(() -> setVisibility(View.GONE)).start();
        } else {
            setVisibility(View.GONE);
        }
    }
}
