/*
 * Draws a live recording waveform on a SurfaceView that sits on top of the window with a
 * transparent format. setVolume and setVolumes append rescaled volumes to a list capped by
 * maxItems, then repaint immediately through the holder's locked canvas. surfaceCreated sets
 * transparency and draws once; surfaceChanged recomputes the cap from the surface width. Each
 * frame clears the surface, paints three bands and draws one vertical line per volume from x=0.
 * Parts of a line outside the center band turn red, and a yellow cursor follows the last line.
 */
package com.ixrorel.app.view.ware;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixrorel.basic.utils.UIUtils;

import java.util.LinkedList;
import java.util.List;

public class RecordingWaveView extends SurfaceView implements SurfaceHolder.Callback {

    private List<Float> volumeList;


    private Paint linePaint;
    private Paint backgroundPaint;
    private Paint lineWarnPaint;
    private Paint cursorPaint;

    private float dashWidth = 5;
    private float lineWidth = 3;

    private Paint centerBgPaint;
    private float centerBgTop;
    private float centerBgBottom;
    private float centerBgHeight;

    private Paint rulerPaint;

    private float smallCalibrationHeight;
    private float bigCalibrationHeight;

    private float textHeight = 0;
    private int textSize = 0;

    private float paddingTop = 0;

    private float scaleDashWidth = 3;

    /**
     * Cap used until surfaceChanged supplies the real width.
     */
    private int maxItems = 50;

    private static final int middleLineColor = Color.argb(0x80, 0xff, 0xff, 0xff);

    private static final float minVolume = 25;
    private static final float maxVolume = 100;
    /**
     * The scale here is 0..100, while EditorWaveView uses 0..70.
     */
    private static final float heightRuler = 100;

    private static final int SMALL_CALIBRATION = 4;
    private static final int BIG_CALIBRATION = 5;

    public RecordingWaveView(Context context) {
        super(context);
        init(context);
    }

    public RecordingWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordingWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Places the surface above the window, so it covers the views drawn in the same area.
        setZOrderOnTop(true);
        dashWidth = lineWidth = UIUtils.dip2px(context, 1.5f);
        textHeight = UIUtils.dip2px(context, 17);
        // paddingTop is still 0 at this point, so the band starts at dip2px(26).
        centerBgTop = UIUtils.dip2px(context, 26) + paddingTop;
        centerBgBottom = centerBgTop + UIUtils.dip2px(context, 58);
        centerBgHeight = (centerBgBottom - centerBgTop);


        smallCalibrationHeight = UIUtils.dip2px(context, 6);
        bigCalibrationHeight = UIUtils.dip2px(context, 12);
        // A ruler tick every four steps, used by drawScale.
        scaleDashWidth = (dashWidth + lineWidth) * SMALL_CALIBRATION;
        getHolder().addCallback(this);

        volumeList = new LinkedList<>();

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.argb(0x4c, 0xff, 0xff, 0xff));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeWidth(lineWidth);

        linePaint = new Paint();
        linePaint.setColor(middleLineColor);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(lineWidth);

        lineWarnPaint = new Paint();
        lineWarnPaint.setColor(Color.rgb(0xff, 0, 0));
        lineWarnPaint.setAntiAlias(true);
        lineWarnPaint.setStyle(Paint.Style.FILL);
        lineWarnPaint.setStrokeWidth(lineWidth);

        cursorPaint = new Paint();
        cursorPaint.setColor(Color.rgb(0xff, 0xe2, 0x0b));
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setStrokeWidth(lineWidth);

        centerBgPaint = new Paint();
        centerBgPaint.setColor(Color.argb(0x42, 0, 0, 0));
        centerBgPaint.setAntiAlias(true);
        centerBgPaint.setStyle(Paint.Style.FILL);
        centerBgPaint.setStrokeWidth(lineWidth);

        rulerPaint = new Paint();
        rulerPaint.setColor(Color.argb(0x33, 0xff, 0xff, 0xff));
        rulerPaint.setAntiAlias(true);
        rulerPaint.setStyle(Paint.Style.FILL);
        rulerPaint.setStrokeWidth(lineWidth);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setZOrderOnTop(true);
        // The transparent format lets views underneath show through the cleared areas.
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        draw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Example: a 1080 px width with a 9 px step gives 540 / 9 - 1 = 59. addVolume can hold
        // maxItems + 1 entries, so the cursor stops at 60 * 9 = 540, the horizontal center. The
        // int cast truncates a fractional step.
        maxItems = width / 2 / (int) (dashWidth + lineWidth) - 1;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void setVolume(float volume) {
        addVolume(volume);
        draw();
    }

    public void setVolumes(List<Float> volumes) {
        // Only the newest maxItems entries are fed in; addVolume trims again as it appends.
        for (int i = volumes.size() > maxItems ? volumes.size() - maxItems : 0; i < volumes.size(); i++) {
            addVolume(volumes.get(i));
        }
        draw();
    }

    private void addVolume(float volume) {
        // Drops the oldest volume before appending, so the waveform scrolls left once the cap is
        // reached.
        if (volumeList.size() > maxItems) {
            volumeList.remove(0);
        }
        Float f = volume - minVolume;
        if (f > 0) {
            // Example: a raw 62.5 maps to 37.5 * 100 / 75 = 50, half the line scale. Values at or
            // below minVolume get a fixed floor.
            f = f * heightRuler / (maxVolume - minVolume);
        } else {
            f = 1.3333334f;
        }
        this.volumeList.add(f);
    }

    public void clear() {
        volumeList.clear();
        draw();
    }

    /**
     * synchronized, so concurrent callers take turns locking and posting the holder canvas.
     */
    private synchronized void draw() {
        Canvas canvas = getHolder().lockCanvas();
        // lockCanvas yields null while no surface exists. Volumes added then are kept and first
        // shown by the draw in surfaceCreated.
        if (canvas != null) {
            // The surface keeps its old pixels, so the previous frame is wiped to transparent
            // first.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawVoiceLine(canvas);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    private void drawVoiceLine(Canvas canvas) {
        // 每一步的x坐标按整数像素截断
        int xLine = 0;
        int height = getHeight();
        // Equal to the full height while paddingTop is 0.
        float heightCenter = height - paddingTop;

        drawBg(canvas);
        if (volumeList.size() > 0) {
            drawLine(canvas, volumeList.get(0), xLine, heightCenter);
        }
        for (int i = 0; i < volumeList.size(); i++) {
            drawLine(canvas, volumeList.get(i), xLine, heightCenter);
            xLine += dashWidth + lineWidth;
        }
        // The cursor sits one step after the last line and spans the whole height.
        canvas.drawLine(xLine, paddingTop, xLine, getBottom(), cursorPaint);
    }

    /**
     * 画背景
     *
     * @param canvas 画布
     */
    private void drawBg(Canvas canvas) {
        canvas.drawRect(0, paddingTop, getRight(), centerBgTop, backgroundPaint);
        canvas.drawRect(0, centerBgTop, getRight(), centerBgBottom, centerBgPaint);
        canvas.drawRect(0, centerBgBottom, getRight(), getBottom(), backgroundPaint);
    }

    /**
     * 画刻度
     *
     * @param canvas 画布
     */
    private void drawScale(Canvas canvas) {
        // Counts ticks; every BIG_CALIBRATION-th tick, starting with the first, is drawn tall.
        int index = 0;
        // i is an int, so each += truncates. With a 36 px scaleDashWidth, ticks fall at 0, 36, 72,
        // … and ticks 0, 5, 10, … are tall.
        for (int i = 0; i <= getRight(); i += scaleDashWidth) {
            if (index % BIG_CALIBRATION == 0) {
                canvas.drawLine(i, paddingTop, i, paddingTop + bigCalibrationHeight, rulerPaint);
            } else {
                canvas.drawLine(i, paddingTop, i, paddingTop + smallCalibrationHeight, rulerPaint);
            }
            index++;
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
    private void drawLine(Canvas canvas, float volume, float xLine, float height) {
        // The line height is the volume's share of heightRuler times the available height.
        float heightPx = height * volume / heightRuler;
        // A line taller than the center band is drawn in three pieces: red from its top to
        // centerBgTop, the normal color inside the band, and red from centerBgBottom to its
        // bottom.
        if (heightPx > centerBgHeight) {
            float topY = (height - heightPx) / 2 + paddingTop;
            canvas.drawLine(xLine, topY, xLine, centerBgTop, lineWarnPaint);
            canvas.drawLine(xLine, centerBgTop, xLine, centerBgBottom, linePaint);
            canvas.drawLine(xLine, centerBgBottom, xLine, topY + heightPx, lineWarnPaint);
        } else {
            float topY = paddingTop + (height - heightPx) / 2;
            canvas.drawLine(xLine, topY, xLine, topY + heightPx, linePaint);
        }

    }
}
