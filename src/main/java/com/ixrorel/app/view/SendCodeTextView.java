/*
 * Runs a one-second countdown on the view's own message queue. startCountDown disables the view
 * and posts mTick, which updates the text each second. At the end, mTick enables the view again
 * according to the last setReset value.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 发送验证码按钮
 * 倒计时期间不可点击，倒计时结束后恢复可点击
 */
public class SendCodeTextView extends AppCompatTextView {

    // 倒计时秒数
    private static final int COUNT_DOWN_SECONDS = 60;

    private int mSecondsLeft;
    private boolean isCounting;
    // 倒计时结束后是否可用
    private boolean mReset = true;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Starting from 60, the text reads 59s after the first tick, and the countdown ends on
            // the 60th tick.
            mSecondsLeft--;
            if (mSecondsLeft <= 0) {
                isCounting = false;
                setText("重新获取");
                setEnabled(mReset);
            } else {
                setText(String.format("%ds后重新获取", mSecondsLeft));
                postDelayed(this, 1000);
            }
        }
    };

    public SendCodeTextView(Context context) {
        super(context);
    }

    public SendCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendCodeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置是否可以发送验证码，倒计时中只记录状态
     */
    public void setReset(boolean reset) {
        mReset = reset;
        if (!isCounting) {
            setEnabled(reset);
        }
    }

    /**
     * 开始倒计时
     */
    public void startCountDown() {
        // Removing any pending tick first keeps a restarted countdown from running two tick chains
        // at once.
        removeCallbacks(mTick);
        isCounting = true;
        setEnabled(false);
        mSecondsLeft = COUNT_DOWN_SECONDS;
        setText(String.format("%ds后重新获取", mSecondsLeft));
        postDelayed(mTick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the tick chain so no tick runs after the view leaves the window.
        removeCallbacks(mTick);
    }
}
