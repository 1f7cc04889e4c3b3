/*
 * TextView-based button that gives itself pressed and disabled feedback by wrapping its drawables
 * and rebuilding its text colour. The top compound drawable and the background are wrapped in
 * AutoDrawable, which lowers its alpha when pressed or disabled. The text colour list is rebuilt
 * so the pressed state uses the default colour at reduced alpha.
 */
package com.ixrorel.app.library.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class Button extends AppCompatTextView {
    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        // Only the top drawable is wrapped; left, right and bottom pass through unchanged.
        Drawable newTop = top != null ? new AutoDrawable(top) : null;
        if (newTop != null) {
            // setCompoundDrawables draws each drawable within its existing bounds, and a new
            // wrapper starts with empty bounds, so they are set to its intrinsic size here.
            newTop.setBounds(0, 0, newTop.getIntrinsicWidth(), newTop.getIntrinsicHeight());
        }
        super.setCompoundDrawables(left, newTop, right, bottom);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background != null ? new AutoDrawable(background) : null);
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        // 设置普通状态下的颜色
        int oldColor = colors.getDefaultColor();
        // colors must not be null; only its default colour is used, and any other states in the
        // list are dropped.
        int newColor = colors.getDefaultColor();

        // The pressed colour keeps RGB and scales alpha by 0.7: opaque 0xFF333333 becomes alpha
        // 178 (255 × 0.7 = 178.5, truncated), i.e. 0xB2333333.
        int newPressedColor = Color.argb(
                (int) (((oldColor >> 24) & 0xFF) * 0.7F),
                (oldColor >> 16) & 0xFF,
                (oldColor >> 8) & 0xFF,
                oldColor & 0xFF
        );

        // ColorStateList takes the first matching entry, so the empty wildcard set must come last
        // or it would also match the pressed state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };

        super.setTextColor(new ColorStateList(states, new int[]{
                newPressedColor,
                newColor
        }));
    }

    /**
     * Single-layer wrapper that sets its own alpha from the view's drawable state.
     */
    private class AutoDrawable extends LayerDrawable {
        private AutoDrawable(Drawable drawable) {
            super(new Drawable[]{drawable});
        }

        private ColorFilter pressedFilter = new LightingColorFilter(0xFFCCCCCC, 1);
        private int disabledAlpha = 100;

        @Override
        protected boolean onStateChange(int[] states) {
            boolean enabled = false;
            boolean pressed = false;

            // Enabled is detected by the presence of state_enabled; its absence means disabled.
            for (int state : states) {
                if (state == android.R.attr.state_enabled)
                    enabled = true;
                else if (state == android.R.attr.state_pressed)
                    pressed = true;
            }

            // mutate comes before setAlpha so the alpha change does not leak to other drawables
            // sharing the same constant state.
            mutate();
            if (enabled && pressed) {
                // 179 is about 70% of 255; pressed and disabled get the same dimming.
                setAlpha(179);
            } else if (!enabled) {
                setAlpha(179);
            } else {
                setAlpha(255);
            }

            invalidateSelf();

            return super.onStateChange(states);
        }

        @Override
        public boolean isStateful() {
            // Returning true makes the view pass its state changes to this drawable, which is what
            // triggers onStateChange.
            return true;
        }
    }

}
