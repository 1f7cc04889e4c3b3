/*
 * View that draws a close icon with the remaining countdown text under it, both centred
 * horizontally. The text comes from CountdownManager each time the view draws. startCountdown and
 * stopCountdown only start or end the once-per-second redraw and show or hide the view.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ixrorel.app.R;
import com.ixrorel.app.manager.CountdownManager;
import com.ixrorel.basic.utils.UIUtils;

/**
 * 倒计时关闭
 */

public class CountdownCloseView extends View {

    private Bitmap closeBitmap;
    private Paint paint;
    private boolean counting;

    public CountdownCloseView(Context context) {
        super(context);
        initResources(context);
    }

    public CountdownCloseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public CountdownCloseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
    }

    private void initResources(Context context) {
        // 图片
        closeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_countdown_close);
        // 文字画笔
        paint = new Paint();
        // 设置字体
        paint.setTextSize(UIUtils.dip2px(context, 10));
        // 设置字体颜色
        paint.setColor(0xffffffff);
        // 设置填充样式
        paint.setStyle(Paint.Style.FILL);
        // 设置抗锯齿
        paint.setAntiAlias(true);
    }

    public void startCountdown() {
        counting = true;
        // postInvalidate works from any thread and starts the redraw chain in onDraw.
        postInvalidate();
        setVisibility(View.VISIBLE);
    }

    public void stopCountdown() {
        counting = false;
        // With counting false, the next draw schedules no further redraw. INVISIBLE keeps the
        // view's space in the layout.
        setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Shift binds looser than minus, so x is (width − bitmap width) / 2; for example, 100 and
        // 40 give 30. The icon's top sits 6dp down.
        canvas.drawBitmap(closeBitmap, getWidth() - closeBitmap.getWidth() >> 1, UIUtils.dip2px(getContext(), 6), paint);

        String countdownText = CountdownManager.getInstance().getRemainingText();
        float textWidth = paint.measureText(countdownText);
        // The baseline is 12dp plus the icon height, which puts it 6dp below the icon's bottom
        // edge.
        canvas.drawText(countdownText, (int) (getWidth() - textWidth) >> 1, UIUtils.dip2px(getContext(), 12) + closeBitmap.getHeight(), paint);

        if (counting) {
            // Each draw while counting queues the next one a second later, which refreshes the
            // text.
            postInvalidateDelayed(1000);
        }
    }
}
