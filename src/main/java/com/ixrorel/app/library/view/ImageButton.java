/*
 * Image view that dims itself when pressed by wrapping both its background and its image in a
 * stateful single-layer LayerDrawable. On each state change the wrapper sets alpha 179 while
 * enabled and pressed, and full alpha otherwise.
 */
package com.ixrorel.app.library.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ImageButton extends AppCompatImageView {
    public ImageButton(Context context) {
        super(context);
    }

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Wraps every non-null background in a drawable that fades when pressed.
        super.setBackgroundDrawable(background == null ? null : new AutoDrawable(background));
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // Every non-null image is wrapped too; null clears the image.
        super.setImageDrawable(drawable == null ? null : new AutoDrawable(drawable));
    }

    private class AutoDrawable extends LayerDrawable {
        private AutoDrawable(Drawable drawable) {
            super(new Drawable[]{drawable});
        }

        @Override
        protected boolean onStateChange(int[] states) {
            boolean enabled = false;
            boolean pressed = false;

            for (int state : states) {
                // State arrays include state_enabled only while the view is enabled.
                if (state == android.R.attr.state_enabled)
                    enabled = true;
                else if (state == android.R.attr.state_pressed)
                    pressed = true;
            }

            // mutate keeps the alpha and filter changes local to this wrapper rather than in
            // shared constant state.
            mutate();
            if (enabled && pressed) {
                // 179 is about 70% opacity (0.7 × 255 = 178.5); unlike the other branches, the
                // colour filter is left as it is here.
                setAlpha(179);
            } else if (!enabled) {
                // A disabled view shows at full alpha, the same as an idle enabled one.
                setColorFilter(null);
                setAlpha(255);
            } else {
                setColorFilter(null);
                setAlpha(255);
            }

            invalidateSelf();

            return super.onStateChange(states);
        }

        @Override
        public boolean isStateful() {
            // Reporting stateful is what makes the view deliver state changes and so call
            // onStateChange.
            return true;
        }
    }

}
