/*
 * Draws a horizontal time ruler whose length follows the view's own laid-out width. Ticks start at
 * half the screen width and repeat every dashWidth px until half a screen width before the right
 * edge. Every BIG_CALIBRATION-th tick, starting with the first, is taller and labelled mm:ss.
 * Labels count up one second per tall tick through formatDuration.
 */
package com.ixrorel.app.view.ware;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixrorel.basic.utils.DeviceUtil;
import com.ixrorel.basic.utils.UIUtils;

import java.util.Formatter;
import java.util.Locale;

public class TimeScaleView extends View {

    private Paint mPaint;
    private Paint txtPaint;

    private int widthPixels;
    private float dashWidth = 5;
    private float lineWidth = 3;

    private float smallCalibrationHeight;
    private float bigCalibrationHeight;

    private float textHeight = 0;
    private int textSize = 0;

    private float paddingTop = 0;

    private static final int BIG_CALIBRATION = 5;

    public TimeScaleView(Context context) {
        super(context);
        init(context);
    }

    public TimeScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        widthPixels = DeviceUtil.getScreenSize(context).widthPixels;
        dashWidth = UIUtils.dip2px(context, 12);
        lineWidth = UIUtils.dip2px(context, 1.5f);
        textHeight = UIUtils.dip2px(context, 15);
        paddingTop = UIUtils.dip2px(context, 20);

        smallCalibrationHeight = UIUtils.dip2px(context, 6);
        bigCalibrationHeight = UIUtils.dip2px(context, 12);

        txtPaint = new Paint();
        txtPaint.setColor(Color.argb(0x80, 0xff, 0xff, 0xff));
        txtPaint.setAntiAlias(true);
        txtPaint.setStyle(Paint.Style.FILL);
        txtPaint.setStrokeWidth(lineWidth);
        txtPaint.setTextSize(UIUtils.dip2px(context, 13));

        mPaint = new Paint();
        mPaint.setColor(Color.argb(0x80, 0xff, 0xff, 0xff));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(lineWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int index = 0;
        int widthCalibration = 0;
        // Keeps a half-screen margin on the right as on the left. A view narrower than the screen
        // gets no ticks.
        int rightBorder = getWidth() - widthPixels / 2;
        float topY = paddingTop;
        float topYShot = topY + smallCalibrationHeight;
        float topYLong = topY + bigCalibrationHeight;

        // i is an int, so each += truncates a fractional dashWidth to whole pixels.
        for (int i = widthPixels / 2; i <= rightBorder; i += dashWidth) {
            if (index % BIG_CALIBRATION == 0) {
                // The label starts at the tick's x and its baseline is textHeight. That is above
                // paddingTop, so the text sits over the tick tops.
                canvas.drawText(formatDuration(widthCalibration), i, textHeight, txtPaint);
                canvas.drawLine(i, topY, i, topYLong, mPaint);
                // One tall tick stands for one second, so labels read 00:00, 00:01, … every five
                // ticks.
                widthCalibration++;
            } else {
                canvas.drawLine(i, topY, i, topYShot, mPaint);
            }
            index++;
        }
    }

    public static String formatDuration(int sec) {
        StringBuilder stringBuilder = new StringBuilder();
        // A fixed locale keeps the digits independent of the device's default locale.
        Formatter formatter = new Formatter(stringBuilder, Locale.CHINA);
        // Minutes wrap at 60 and hours are dropped. Example: 75 gives 01:15, and 3725 gives 02:05.
        Object[] timeArgs = {(sec / 60) % 60, sec % 60};
        formatter.format("%02d:%02d", timeArgs);
        return stringBuilder.toString();
    }
}
