/*
 * Draws a static waveform for editing that scrolls with its own width. setVolumes rescales each
 * raw volume into 0..heightRuler and appends it without requesting layout or redraw, so changes
 * show on the next measure and draw pass. onMeasure makes the view the screen width plus one step
 * (dashWidth + lineWidth) per stored volume. onDraw paints three horizontal bands, then one
 * centered vertical line per volume, moving right from half the screen width.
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

import java.util.LinkedList;
import java.util.List;

public class EditorWaveView extends View {

    private Paint paintLine;
    private Paint backgroundPaint;
    /**
     * Volumes already rescaled to the 0..heightRuler range, in arrival order.
     */
    private List<Float> volumes;

    private int widthPixels;
    private float dashWidth = 5;
    private float lineWidth = 3;

    private Paint centerBgPaint;
    private float centerBgTop;
    private float centerBgBottom;

    private static final int middleLineColor = Color.argb(0x4c, 0xd8, 0xd8, 0xd8);

    private static final float minVolume = 25;
    private static final float maxVolume = 100;
    private static final float heightRuler = 70;

    public EditorWaveView(Context context) {
        super(context);
        init(context);
    }

    public EditorWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditorWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        widthPixels = DeviceUtil.getScreenSize(context).widthPixels;
        // Both fields get the same value, so one step is twice dip2px(1.5).
        dashWidth = lineWidth = UIUtils.dip2px(context, 1.5f);

        centerBgTop = UIUtils.dip2px(context, 26);
        centerBgBottom = centerBgTop + UIUtils.dip2px(context, 58);
        volumes = new LinkedList<>();
        paintLine = new Paint();
        paintLine.setColor(middleLineColor);
        paintLine.setAntiAlias(true);
        paintLine.setStyle(Paint.Style.FILL);
        paintLine.setStrokeWidth(lineWidth);

        centerBgPaint = new Paint();
        centerBgPaint.setColor(Color.argb(0x4c, 0, 0, 0));
        centerBgPaint.setAntiAlias(true);
        centerBgPaint.setStyle(Paint.Style.FILL);
        centerBgPaint.setStrokeWidth(lineWidth);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.argb(0x33, 0, 0, 0));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeWidth(lineWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The requested width is ignored. For example, a 1080 px screen with 100 volumes and a 9
        // px step gives 1080 + 900 = 1980 px. The height is taken straight from the spec.
        setMeasuredDimension((int) (widthPixels + volumes.size() * (dashWidth + lineWidth)), MeasureSpec.getSize(heightMeasureSpec));
    }

    public void setVolumes(List<Float> volumes) {
        for (Float volume : volumes) {
            Float f = volume - minVolume;
            if (f > 0) {
                // Linear map of minVolume..maxVolume onto 0..heightRuler. Example: 62.5 gives 37.5
                // * 70 / 75 = 35, a line half the view's height. Inputs at or below minVolume get
                // a fixed small floor instead.
                f = f * heightRuler / (maxVolume - minVolume);
            } else {
                f = 0.93333334f;
            }
            this.volumes.add(f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBg(canvas);
        drawVoiceLine(canvas);
    }

    private void drawBg(Canvas canvas) {
        // A lighter band above centerBgTop, a darker band between centerBgTop and centerBgBottom,
        // and a lighter band below.
        canvas.drawRect(0, 0, getRight(), centerBgTop, backgroundPaint);
        canvas.drawRect(0, centerBgTop, getRight(), centerBgBottom, centerBgPaint);
        canvas.drawRect(0, centerBgBottom, getRight(), getBottom(), backgroundPaint);
    }

    private void drawVoiceLine(Canvas canvas) {
        int height = getHeight();
        // Integer division, so the x axis starts at the screen center with whole pixels.
        float xLine = widthPixels / 2;

        if (volumes.size() > 1) {
            // x advances before each draw, so the line for index i sits at center + i * step.
            for (int i = 1; i < volumes.size(); i++) {
                xLine += dashWidth + lineWidth;
                drawLine(canvas, volumes.get(i), xLine, height);
            }
        }
    }

    /**
     * 画线
     *
     * @param canvas 画布
     * @param volume 音量
     * @param xLine  x轴坐标
     * @param height View的高度
     */
    private void drawLine( Canvas canvas,float volume,float xLine,int height) {
        // The height is the share of heightRuler times the view height, centered vertically.
        // Example: height 200 and volume 35 give a 100 px line from 50 to 150.
        float heightPx=height * volume / heightRuler;
        float topY = (height - heightPx) / 2;
        canvas.drawLine(xLine, topY, xLine, topY+heightPx, paintLine);
    }
}
