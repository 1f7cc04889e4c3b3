/*
 * Voice-clip badge made of three overlapping children in one frame, all 36dp tall: a play icon at
 * the start, a wave image in the middle and a seconds label at the end. setDuration sets the label
 * and widens the wave with clip length up to a cap. startAnimation and stopAnimation swap the play
 * icon between the frame animation and a static frame.
 */
package com.ixrorel.app.view.personal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.basic.utils.UIUtils;

import java.util.Locale;

/**
 * 描述：我的 duang 展示
 */
public class DuangDisplayView extends FrameLayout {

    private ImageView waveView;
    private TextView durationTv;
    private ImageView playIconView;

    /**
     * Holds the shared 36dp height in pixels for all three children; init computes it before any
     * child is created.
     */
    private int height;
    private AnimationDrawable frameAnim;

    public DuangDisplayView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public DuangDisplayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DuangDisplayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = 21)
    public DuangDisplayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        height = (int) UIUtils.dip2px(context, 36);
        // Loaded once and reused on every start and stop; the cast requires this drawable resource
        // to be an animation-list.
        frameAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.icon_personal_duang_play);
        addPlayIconView(context);
        addVolumePicture(context);
        addDurationView(context);
    }

    public void startAnimation() {
        // The animation drawable has to be set on the icon before starting, or it would run
        // without being shown.
        playIconView.setImageDrawable(frameAnim);
        frameAnim.start();
    }

    public void stopAnimation() {
        frameAnim.stop();
        // Restores the static frame so the icon does not stay stuck on whichever animation frame
        // was showing.
        playIconView.setImageResource(R.drawable.icon_personal_duang_play_3);
    }

    public void setDuration(long duration) {
        // Shows whole seconds, truncated by integer division: 4999 ms displays as 4".
        durationTv.setText(String.format(Locale.CHINA, "%d\"", duration / 1000));
        int maxWidth = (int) UIUtils.dip2px(getContext(), 169);
        // wave width grows 6dp per second, capped at maxWidth
        int width = (int) UIUtils.dip2px(getContext(), 84 + (int) (duration / 1000) * 6);
        // For example, 5000 ms gives 84+30=114dp, which is under the 169dp cap, while 15000 ms
        // gives 174dp and is capped at 169; 15 seconds is the first length that reaches the cap.
        waveView.getLayoutParams().width = width >= maxWidth ? maxWidth : width;
        // Changing the width in the existing params does not trigger a layout by itself, so a new
        // layout is requested here.
        waveView.requestLayout();
    }

    private void addPlayIconView(Context context) {
        playIconView = new ImageView(context);
        playIconView.setImageResource(R.drawable.icon_personal_duang_play_3);
        playIconView.setScaleType(ImageView.ScaleType.CENTER);
        // The icon is 42dp wide and sits at the frame's default top-start position.
        LayoutParams playParams = new LayoutParams((int) UIUtils.dip2px(context, 42), height);
        addView(playIconView, playParams);
    }

    private void addVolumePicture(Context context) {
        waveView = new ImageView(context);
        waveView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        waveView.setImageResource(R.drawable.iv_comment_fake_track);
        // Adds 5dp of padding at the top and bottom to inset the wave image within the 36dp
        // height.
        int dp1 = (int) UIUtils.dip2px(context, 5);
        waveView.setPadding(0, dp1, 0, dp1);
        // The wave starts 170dp wide, just above the 169dp cap that setDuration applies, until the
        // first setDuration call.
        LayoutParams waveViewParams = new LayoutParams((int) UIUtils.dip2px(context, 170), height);
        // The 38dp left margin starts the wave inside the 42dp play icon, and the 42dp right
        // margin leaves room for the label.
        waveViewParams.leftMargin = (int) UIUtils.dip2px(context, 38);
        waveViewParams.rightMargin = (int) UIUtils.dip2px(context, 42);
        addView(waveView, waveViewParams);
    }

    private void addDurationView(Context context) {
        durationTv = new TextView(context);
        durationTv.setTextSize(13);
        durationTv.setTextColor(Color.rgb(109, 114, 120));
        durationTv.setGravity(Gravity.CENTER);
        LayoutParams durationParams = new LayoutParams((int) UIUtils.dip2px(context, 42), height);
        // END pins the label to the right edge, in the space the wave's right margin leaves free.
        durationParams.gravity = Gravity.END;
        addView(durationTv, durationParams);
    }

}
