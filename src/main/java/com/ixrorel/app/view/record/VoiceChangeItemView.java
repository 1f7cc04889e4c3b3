/*
 * Builds a fixed item from the android:src and android:text XML attributes. A square image
 * centered in a box of dip2px(60) sits at the top left. A second, empty ImageView of the same size
 * is stacked over it, and a white, centered, 13sp label of the same width is placed dip2px(84)
 * below the top. Everything is created once in init, which every constructor calls. The
 * one-argument constructor passes null attributes, so no source or text comes from XML there.
 */
package com.ixrorel.app.view.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorel.basic.utils.UIUtils;

public class VoiceChangeItemView extends FrameLayout {

    public VoiceChangeItemView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public VoiceChangeItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VoiceChangeItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint("ResourceType")
    private void init(@NonNull Context context, @Nullable AttributeSet attrs){
        // The attribute array fixes the read indices: 0 is src and 1 is text. Plain int indices
        // are why ResourceType is suppressed.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        final int layoutSize = (int) UIUtils.dip2px(context, 60);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutSize, layoutSize);
        final ImageView defaultView = new ImageView(context);
        defaultView.setImageDrawable(typedArray.getDrawable(0));
        defaultView.setScaleType(ImageView.ScaleType.CENTER);
        addView(defaultView, layoutParams);
        final ImageView selectedView = new ImageView(context);
        // It is added after defaultView, so the FrameLayout draws it on top. No drawable is set on
        // it here.
        addView(selectedView, layoutParams);
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(layoutSize, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.topMargin = (int) UIUtils.dip2px(context, 84);
        final TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        // The single-argument setTextSize interprets the value as sp.
        textView.setTextSize(13);
        textView.setText(typedArray.getText(1));
        textView.setGravity(Gravity.CENTER);
        addView(textView, layoutParams1);
        // Both reads happen above this line, because a recycled TypedArray must not be read again.
        typedArray.recycle();
    }
}
