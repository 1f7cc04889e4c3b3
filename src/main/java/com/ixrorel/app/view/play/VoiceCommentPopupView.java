/*
 * Popup content for recording a voice comment, inflated from its own layout into this
 * LinearLayout. It starts with a spinning loading image; the first setMsg hides that image, shows
 * the message text and cancels the spin. Elapsed time, the cancel hint and live volume arrive
 * through separate setters, with volume forwarded to the embedded wave view for drawing. The spin
 * is cancelled on detach and restarted on reattach only while the loading image is still visible.
 */
package com.ixrorel.app.view.play;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.basic.utils.TimeUtil;

public class VoiceCommentPopupView extends LinearLayout {

    private TextView msgTv;
    private TextView durationTv;
    private TextView tipsYv;
    private VoiceCommentWaveView waveView;
    private ImageView imageViewLoading;
    /**
     * Infinite rotation of the loading image; created during init, so the other methods can rely
     * on it being non-null.
     */
    private ObjectAnimator animator;

    public VoiceCommentPopupView(Context context) {
        super(context);
        init(context);
    }

    public VoiceCommentPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceCommentPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VoiceCommentPopupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);

    }

    private void init(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.popup_input_voice_comment, this);
        msgTv = findViewById(R.id.msg_tv);
        durationTv = findViewById(R.id.duration_tv);
        tipsYv = findViewById(R.id.tips_tv);
        waveView = findViewById(R.id.voice_comment_wave_view);

        imageViewLoading = findViewById(R.id.iv_loading);
        // Starts spinning before the view is attached; onAttachedToWindow then skips restarting it
        // because it is already started.
        startLoadingAnim();

    }

    public void setDuration(long duration) {
        durationTv.setText(TimeUtil.formatDuration(duration));
    }

    public void setMsg(String msg) {
        // The visibility check makes the switch from loading to message happen only on the first
        // call; later calls just replace the text.
        if (msgTv.getVisibility() != View.VISIBLE) {
            msgTv.setVisibility(View.VISIBLE);
            imageViewLoading.setVisibility(View.GONE);
            animator.cancel();
        }
        msgTv.setText(msg);
    }

    public void setLeave(boolean isLeave) {
        // True shows the release-to-cancel hint, false the slide-up-to-cancel hint.
        tipsYv.setText(isLeave ? "松开手指，取消评论" : "上滑取消评论");
    }

    public void addVolume(float volume) {
        waveView.setVolume(volume);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach has cancelled the spin, reattaching restarts it from 0 degrees if no
        // message has arrived yet.
        if (imageViewLoading.getVisibility() == View.VISIBLE && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling before the superclass detach stops the infinite animator from running on
        // behalf of a view that is off screen.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    private void startLoadingAnim() {
        // One full turn per second with a linear interpolator, so each repeat joins the next
        // without easing.
        animator = ObjectAnimator.ofFloat(imageViewLoading, "Rotation", 0, 360);
        animator.setDuration(1000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }
}
