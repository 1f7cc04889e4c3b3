/*
 * Scrolling volume meter drawn on a transparent TextureView: each setVolume call appends one
 * normalized bar height and redraws every stored bar left to right as a vertical line centred on
 * the view's middle. The list holds roughly as many bars as fit across the width and drops the
 * oldest first, so bars scroll left as new volumes arrive. maxItems is recalculated only when the
 * surface first becomes available; until then the default of 50 applies. Drawing locks the texture
 * canvas directly instead of going through onDraw.
 */
package com.ixrorel.app.view.play;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.TextureView;

import com.ixrorel.basic.utils.UIUtils;

import java.util.LinkedList;
import java.util.List;

public class VoiceCommentWaveView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final int middleLineColor = Color.rgb(216, 216, 216);
    /**
     * Volumes are mapped from the 25 to 80 range onto a 0 to 100 height scale, where 100 means the
     * full drawable height.
     */
    private static final float minVolume = 25;
    private static final float maxVolume = 80;
    private static final float heightRuler = 100;

    private List<Float> volumeList;
    private Paint linePaint;
    private float dashWidth = 5;
    private float lineWidth = 3;
    private float paddingTop = 0;
    private int maxItems = 50;

    public VoiceCommentWaveView(Context context) {
        super(context);
        init(context);
    }

    public VoiceCommentWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceCommentWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VoiceCommentWaveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context) {
        setOpaque(false);
        // Bar width and gap are both 1.5dp in pixels, so each bar occupies 3dp of horizontal
        // space.
        dashWidth = lineWidth = UIUtils.dip2px(context, 1.5f);
        setSurfaceTextureListener(this);
        volumeList = new LinkedList<>();
        linePaint = new Paint();
        linePaint.setColor(middleLineColor);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(lineWidth);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The step is truncated to whole pixels before dividing: at 1.5dp = 3 px the step is 6, so
        // a 300 px surface gives 300 / 6 - 1 = 49 bars.
        maxItems = width / (int) (dashWidth + lineWidth) - 1;
        draw();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * 设置音量，包括取值和绘制操作
     */
    public void setVolume(float volume) {
        addVolume(volume);
        draw();
    }

    private void addVolume(float volume) {
        // The oldest entry is removed only when the list already exceeds maxItems, so after the
        // add it settles at maxItems + 1 entries.
        if (volumeList.size() > maxItems) {
            volumeList.remove(0);
        }
        volume = volume - minVolume;
        // Volumes above 25 scale linearly, e.g. 80 gives 100 and 52.5 gives 50; anything at or
        // below 25 becomes a floor of 100 / 55, about 1.8, so silence still shows a short bar,
        // while values above 80 give heights above 100.
        volumeList.add(volume > 0 ? volume * heightRuler / (maxVolume - minVolume) : (heightRuler / (maxVolume - minVolume)));
    }

    public void clear() {
        volumeList.clear();
        draw();
    }

    /**
     * synchronized keeps lockCanvas and unlockCanvasAndPost from interleaving if draw is reached
     * from more than one thread.
     */
    private synchronized void draw() {
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            // Clearing with SRC mode writes fully transparent pixels, erasing the previous frame's
            // bars instead of drawing over them.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            drawVoiceLine(canvas);
        }
        unlockCanvasAndPost(canvas);
    }

    private void drawVoiceLine(Canvas canvas) {
        float drawHeight = getHeight() - paddingTop;
        // 画中间的线条
        float startX = 0;
        if (volumeList.size() > 0) {
            float volume = volumeList.get(0);
            drawLine(canvas, volume, startX, drawHeight);
        }
        for (int i = 0; i < volumeList.size(); i++) {
            // 画中间的线条
            float volume = volumeList.get(i);
            drawLine(canvas, volume, startX, drawHeight);
            // x advances by one bar plus one gap per entry, truncated to whole pixels.
            startX = (int) (startX + (dashWidth + lineWidth));

        }
    }

    private void drawLine(Canvas canvas, float volume, float x, float height) {
        // 线的高度
        float lineHeight = volume * height / heightRuler;
        float top = paddingTop + (height - lineHeight) / 2;
        float bottom = top + lineHeight;
        canvas.drawLine(x, top, x, bottom, linePaint);
    }
}
