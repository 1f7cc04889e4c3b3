/*
 * Text view that turns a press-and-hold gesture into voice comment callbacks: pressing starts,
 * releasing or cancelling ends, and sliding up past a threshold or back down reports leaving and
 * returning. Each ACTION_DOWN records the start point and clears the leave flag, and each move
 * compares the current y against that start.
 */
package com.ixrorel.app.view.play;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixrorel.app.listener.VoiceCommentActionListener;

public class IndexVoiceTouchView extends android.support.v7.widget.AppCompatTextView {

    private VoiceCommentActionListener actionListener;
    private float downX;
    private float downY;
    /**
     * Ensures onLeave and onBack fire once per crossing instead of on every move event.
     */
    private boolean isLeave = false;

    public IndexVoiceTouchView(Context context) {
        super(context);
    }

    public IndexVoiceTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexVoiceTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setActionListener(VoiceCommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                isLeave = false;
                if (actionListener != null) {
                    actionListener.onStart();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (actionListener != null) {
                    actionListener.onEnd();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Upward movement makes y smaller, so more than 100 pixels above the press point
                // counts as leaving, and only coming back to within 20 pixels counts as returning;
                // between 20 and 100 pixels up, e.g. 60, the current state is kept.
                if (event.getY() - downY < -100) {
                    if (!isLeave) {
                        if (actionListener != null) {
                            actionListener.onLeave();
                        }
                        isLeave = true;
                    }
                } else if (event.getY() - downY > -20 && isLeave) {
                    if (actionListener != null) {
                        actionListener.onBack();
                    }
                    isLeave = false;
                }
                break;
        }
        // Consuming every event, even with no listener set, keeps the following move and up events
        // coming to this view.
        return true;
    }
}
