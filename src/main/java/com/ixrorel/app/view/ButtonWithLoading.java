/*
 * Shows either a text label or a spinning image inside one frame, swapping them while a task runs.
 * The constructor reads text size, image, color, text and the initial enabled state from styled
 * attributes. init then adds a centered TextView and a hidden, centered 25dp ImageView.
 * startLoading disables the view, hides the text, shows the image and rotates it endlessly;
 * stopLoading cancels the animation and restores the text and enabled state. Detaching from the
 * window calls stopLoading, so the animation ends with the view.
 */
package com.ixrorel.app.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.basic.utils.UIUtils;

public class ButtonWithLoading extends FrameLayout {

    private TextView mTextView;
    private ImageView mImageView;
    private ObjectAnimator mObjectAnimator;
    private int mTextSize,
            mDrawableId,
            mTextColor;
    private String mTextString;

    private boolean mEnable;

    public ButtonWithLoading(@NonNull Context context) {
        this(context, null);
    }

    public ButtonWithLoading(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Indices follow the order of R.styleable.ButtonWithLoading: 0 enabled, 1 image, 2 text, 3
        // color, 4 size. Missing values fall back to 10dp, the daisy image and black; missing text
        // stays null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonWithLoading);
        mTextSize = typedArray.getDimensionPixelSize(4, (int) UIUtils.dip2px(getContext(), 10));
        mDrawableId = typedArray.getResourceId(1, R.drawable.iv_loading_daisy);
        mTextColor = typedArray.getColor(3, Color.parseColor("#000000"));
        mTextString = typedArray.getString(2);
        mEnable = typedArray.getBoolean(0, true);
        typedArray.recycle();
        init();
    }

    private void init() {
        // mEnable seeds the enabled state; startLoading disables the button and stopLoading
        // enables it again only when loading was running.
        setEnabled(mEnable);
        mTextView = new TextView(getContext());
        mTextView.setText(mTextString);
        // COMPLEX_UNIT_PX because mTextSize is already in pixels; the plain setTextSize would read
        // it as sp and scale it a second time.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mTextView.setTextColor(mTextColor);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        addView(mTextView, textParams);


        mImageView = new ImageView(getContext());
        mImageView.setImageResource(mDrawableId);
        LayoutParams imageParams = new LayoutParams((int) UIUtils.dip2px(getContext(), 25), (int) UIUtils.dip2px(getContext(), 25));
        imageParams.gravity = Gravity.CENTER;
        mImageView.setVisibility(View.GONE);
        addView(mImageView, imageParams);
    }

    public void startLoading() {
        // If init has not run, both children are null and loading is a no-op.
        if (mTextView == null || mImageView == null) {
            return;
        }
        setEnabled(false);
        mTextView.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
        // Ends at 359 rather than 360, so the jump back to 0 on each repeat does not draw the same
        // angle twice.
        mObjectAnimator = ObjectAnimator.ofFloat(mImageView, "rotation", 0f, 359f);
        mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // Each one-second turn speeds up and then slows down, instead of spinning evenly.
        mObjectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mObjectAnimator.setDuration(1000);
        mObjectAnimator.start();
    }

    public void stopLoading() {
        // If loading is not running, the button keeps its state.
        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
            // Clearing the reference marks loading as stopped, so a repeated stopLoading does
            // nothing.
            mObjectAnimator = null;
            mTextView.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
            setEnabled(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoading();
    }
}
