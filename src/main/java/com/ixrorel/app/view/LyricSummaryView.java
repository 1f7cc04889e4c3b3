/*
 * Draws two lyric lines onto a transparent TextureView. The current line is in 30 dp bold white
 * with a soft shadow. The following line sits below it in half-transparent white. Position updates
 * from setDuration are throttled and mapped to a line index the same way as in the single-line
 * view. Redraws happen only when the index changes. Resetting the cached state on new lyrics and
 * on surface loss forces a fresh draw when either comes back.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.TextureView;

import com.ixrorel.app.bean.LyricBean;
import com.ixrorel.basic.utils.UIUtils;

import java.util.List;

public class LyricSummaryView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final long INTERVAL = 50;
    // 歌词
    private List<LyricBean> lyricBeans;
    // 当前进度
    private long duration;
    // 上次进度
    private long lastPosition = -1;

    private TextPaint textPaint;
    private TextPaint prepPaint;

    private final String TAG = "lotou";

    // 上次刷新时间
    private long lastUpdate = 0;
    private boolean isAvailable = false;

    public LyricSummaryView(Context context) {
        super(context);
        init(context);
    }

    public LyricSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LyricSummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setSurfaceTextureListener(this);

        textPaint = new TextPaint();
        textPaint.setTextSize(UIUtils.dip2px(context, 30));
        textPaint.setColor(Color.parseColor("#FFFFFFFF"));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // Shadow blur 10 with a 2 dp offset right and down, in black at alpha 76 of 255; prepPaint
        // uses the same shadow.
        textPaint.setShadowLayer(10f, UIUtils.dip2px(context, 2), UIUtils.dip2px(context, 2), Color.argb(76, 0, 0, 0));

        prepPaint = new TextPaint();
        prepPaint.setTextSize(UIUtils.dip2px(context, 30));
        // Alpha 128 of 255 makes the upcoming line half-transparent white.
        prepPaint.setColor(Color.argb(128, 255, 255, 255));
        prepPaint.setTextAlign(Paint.Align.LEFT);
        prepPaint.setAntiAlias(true);
        prepPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        prepPaint.setShadowLayer(10f, UIUtils.dip2px(context, 2), UIUtils.dip2px(context, 2), Color.argb(76, 0, 0, 0));
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        isAvailable = true;
        setOpaque(false);
        // Draws right away; lastPosition is -1 after setLyrics or a destroyed surface, so the
        // current line is painted even if it did not change.
        startDraw();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Clearing the cached line and update time makes the next available surface and the next
        // position redraw without throttling; the following startDraw returns at once because the
        // surface is no longer available.
        isAvailable = false;
        lastPosition = -1;
        lastUpdate = -1;
        startDraw();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void setLyrics(List<LyricBean> lyricBeans) {
        this.lyricBeans = lyricBeans;
        lastPosition = -1;
        // Position -1 makes any real position differ, and lastUpdate -1 puts the next call far
        // outside the 50 ms window, so the next setDuration is never dropped.
        duration = -1;
        lastUpdate = -1;
        startDraw();
    }

    public void setDuration(long duration) {
        if (this.duration == duration) {
            return;
        }
        long ts = System.currentTimeMillis();
        // Updates within 50 ms of the last accepted one are discarded, not queued.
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
        if (index == lastPosition) {
            return;
        }
        lastPosition = index;
        float y = UIUtils.dip2px(getContext(), 33);
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            y = drawText(canvas, lyricBeans.get(index).getText(), textPaint, y);
            // The pre-increment moves index to the following line; on the last line nothing is
            // drawn below.
            if (lyricBeans.size() > ++index) {
                // The upcoming line's baseline is fixed at 70 dp, below the current line's 33 dp
                // baseline.
                drawText(canvas, lyricBeans.get(index).getText(), prepPaint, UIUtils.dip2px(getContext(), 70));
            }
        }
        unlockCanvasAndPost(canvas);
    }

    private float drawText(Canvas canvas, String text, TextPaint textPaint, float y) {
        canvas.drawText(text, 0, y, textPaint);
        return 0;
    }

}
