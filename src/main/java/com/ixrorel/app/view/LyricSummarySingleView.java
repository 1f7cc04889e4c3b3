/*
 * Draws the current lyric line onto a transparent TextureView surface in 15 dp black text.
 * Playback position arrives through setDuration, which drops repeated or too-frequent updates. The
 * lyric list is scanned for the line whose time slot contains the position. The canvas is redrawn
 * only when that line changes. Drawing happens only between the surface-available and
 * surface-destroyed callbacks.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.TextureView;

import com.ixrorel.app.bean.LyricBean;
import com.ixrorel.basic.utils.UIUtils;

import java.util.List;

public class LyricSummarySingleView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Minimum gap in milliseconds between accepted position updates.
     */
    private static final long INTERVAL = 50;
    // 歌词
    private List<LyricBean> lyricBeans;
    // 当前进度
    private long duration;
    // 上次进度
    private long lastPosition = -1;

    private TextPaint textPaint;

    // 上次刷新时间
    private long lastUpdate = 0;
    private boolean isAvailable = false;

    public LyricSummarySingleView(Context context) {
        super(context);
        init(context);
    }

    public LyricSummarySingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LyricSummarySingleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setSurfaceTextureListener(this);

        textPaint = new TextPaint();
        textPaint.setTextSize(UIUtils.dip2px(context, 15));
        textPaint.setColor(Color.parseColor("#000000"));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);

    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Marks the surface ready and clears it to transparent; no line is drawn until the next
        // accepted setDuration.
        isAvailable = true;
        setOpaque(false);
        Canvas canvas = lockCanvas();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        unlockCanvasAndPost(canvas);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        isAvailable = false;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Resets the last drawn line so the next accepted position redraws even when it maps to the
     * same index; nothing is drawn here.
     */
    public void setLyrics(List<LyricBean> lyricBeans) {
        this.lyricBeans = lyricBeans;
        lastPosition = -1;
    }

    public void setDuration(long duration) {
        // A repeated position is ignored before the time check, so it does not start a new
        // throttling window.
        if (this.duration == duration) {
            return;
        }
        long ts = System.currentTimeMillis();
        // Updates closer than 50 ms to the last accepted one are dropped, not deferred: accepted
        // at 1000 ms, a call at 1030 is lost and one at 1060 draws.
        if ((ts - lastUpdate) < INTERVAL) {
            return;
        }
        lastUpdate = ts;
        this.duration = duration;
        startDraw();
    }

    private synchronized void startDraw() {
        if (!isAvailable) {
            return;
        }
        // No lyrics clears the surface to transparent instead of drawing text.
        if (lyricBeans == null || lyricBeans.size() == 0) {
            Canvas canvas = lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            unlockCanvasAndPost(canvas);
            return;
        }
        // 没有匹配的行时显示最后一行
        int index = lyricBeans.size() - 1;
        for (int i = 0; i < lyricBeans.size(); i++) {
            if ((i == 0 && duration < lyricBeans.get(i).getEnd()) || (i > 0 && duration > lyricBeans.get(i - 1).getEnd() && duration < lyricBeans.get(i).getEnd())) {
                index = i;
                break;
            }
        }
        // Skips locking the canvas when the chosen line is the one already on screen.
        if (index == lastPosition) {
            return;
        }
        lastPosition = index;
        // Baseline of the text, 18 dp from the top of the view.
        float y = UIUtils.dip2px(getContext(), 18);
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            y = drawText(canvas, lyricBeans.get(index).getText(), textPaint, y);
        }
        unlockCanvasAndPost(canvas);
    }

    private float drawText(Canvas canvas, String text, TextPaint textPaint, float y) {
        canvas.drawText(text, 0, y, textPaint);
        return 0;
    }

}
