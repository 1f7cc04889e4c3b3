/*
 * Stand-in for DanmakuFlameMaster's (master.flame.danmaku) DanmakuView, the barrage view. A plain
 * View, no rendering engine: it keeps the added danmakus in lists and, once started, lets each one
 * enter at its time on a free line and cross the view from right to left (TYPE_FIX_TOP ones stay
 * centred) in 4 s divided by the scroll speed factor, drawn by the context's cache stuffer.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {

    private static final long CROSSING_MILLIS = 4000;

    /** A danmaku on screen: its line and when it entered. */
    private static final class Shown {
        final BaseDanmaku danmaku;
        final int line;
        final long enteredAt;

        Shown(BaseDanmaku danmaku, int line, long enteredAt) {
            this.danmaku = danmaku;
            this.line = line;
            this.enteredAt = enteredAt;
        }
    }

    private final List<BaseDanmaku> waiting = new ArrayList<>();
    private final List<Shown> shown = new ArrayList<>();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private DrawHandler.Callback callback;
    private DanmakuContext danmakuContext;
    private boolean prepared;
    private boolean started;
    private boolean visible = true;
    private long startedAt;
    private float lineHeight;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Takes the parser's danmakus and the settings; the callback hears prepared() right after. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        danmakuContext = context;
        IDanmakus danmakus = parser == null ? null : parser.getDanmakus();
        if (danmakus != null) {
            waiting.addAll(danmakus.getItems());
        }
        prepared = true;
        // Here prepared() arrives on the UI thread through post(); the library calls it from its
        // own drawing thread.
        post(() -> {
            if (prepared && callback != null) {
                callback.prepared();
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** Starts the clock at 0. */
    public void start() {
        started = true;
        startedAt = SystemClock.uptimeMillis();
        invalidate();
    }

    /** The clock, in ms since start(); 0 before. */
    public long getCurrentTime() {
        return started ? SystemClock.uptimeMillis() - startedAt : 0;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        waiting.add(danmaku);
        invalidate();
    }

    public void show() {
        visible = true;
        invalidate();
    }

    public void hide() {
        visible = false;
        invalidate();
    }

    /** Clears the cache stuffer's drawing caches. */
    public void clear() {
        if (danmakuContext != null && danmakuContext.getCacheStuffer() != null) {
            danmakuContext.getCacheStuffer().clearCaches();
        }
        invalidate();
    }

    /** Lets go of the danmakus on screen; those still to come stay. */
    public void clearDanmakusOnScreen() {
        for (Shown item : shown) {
            releaseResource(item.danmaku);
        }
        shown.clear();
        invalidate();
    }

    /** Lets go of every danmaku, on screen and still to come. */
    public void removeAllLiveDanmakus() {
        clearDanmakusOnScreen();
        for (BaseDanmaku danmaku : waiting) {
            releaseResource(danmaku);
        }
        waiting.clear();
    }

    /** Stops and empties the view; it has to be prepared again. */
    public void release() {
        removeAllLiveDanmakus();
        started = false;
        prepared = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BaseCacheStuffer stuffer = danmakuContext == null ? null : danmakuContext.getCacheStuffer();
        if (!started || stuffer == null || (waiting.isEmpty() && shown.isEmpty())) {
            return;
        }
        long now = getCurrentTime();
        timer.currMillisecond = now;
        if (callback != null) {
            // Called on the UI thread once per frame here, not from the library's drawing thread.
            callback.updateTimer(timer);
        }
        enterDue(stuffer, now);
        long crossing = (long) (CROSSING_MILLIS / danmakuContext.getScrollSpeedFactor());
        for (Iterator<Shown> it = shown.iterator(); it.hasNext(); ) {
            Shown item = it.next();
            long age = now - item.enteredAt;
            if (age > crossing) {
                it.remove();
                releaseResource(item.danmaku);
            } else if (visible) {
                stuffer.drawDanmaku(item.danmaku, canvas, left(item, age, crossing), item.line * lineHeight,
                        false, danmakuContext.getDisplayerConfig());
            }
        }
        if (waiting.isEmpty() && shown.isEmpty()) {
            if (callback != null) {
                callback.drawingFinished();
            }
        } else {
            postInvalidateOnAnimation();
        }
    }

    /** Puts the danmakus whose time has come on a line with room (or any line, if they may overlap). */
    private void enterDue(BaseCacheStuffer stuffer, long now) {
        for (Iterator<BaseDanmaku> it = waiting.iterator(); it.hasNext(); ) {
            BaseDanmaku danmaku = it.next();
            if (danmaku.getTime() > now) {
                continue;
            }
            if (danmaku.paintWidth <= 0) {
                if (danmakuContext.getCacheStufferProxy() != null) {
                    danmakuContext.getCacheStufferProxy().prepareDrawing(danmaku, false);
                }
                textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                        getResources().getDisplayMetrics()) * danmakuContext.getScaleTextSize());
                // fromWorkerThread is always false here, as measuring and drawing all run in
                // onDraw on the UI thread; the library may call the stuffer from its cache thread
                // with true.
                stuffer.measure(danmaku, textPaint, false);
                lineHeight = Math.max(lineHeight, danmaku.paintHeight + danmakuContext.getDanmakuMargin());
            }
            int line = freeLine(danmaku, now);
            if (line >= 0) {
                it.remove();
                shown.add(new Shown(danmaku, line, now));
                if (callback != null) {
                    callback.danmakuShown(danmaku);
                }
            }
        }
    }

    /** The first line whose last danmaku has fully come in; -1 if none and overlapping is not allowed. */
    private int freeLine(BaseDanmaku danmaku, long now) {
        int lines = lineHeight <= 0 ? 1 : Math.max(1, (int) (getHeight() / lineHeight));
        lines = Math.min(lines, danmakuContext.getMaximumLines(danmaku.getType()));
        long crossing = (long) (CROSSING_MILLIS / danmakuContext.getScrollSpeedFactor());
        float[] tails = new float[lines];
        for (Shown item : shown) {
            if (item.line < lines) {
                tails[item.line] = Math.max(tails[item.line],
                        left(item, now - item.enteredAt, crossing) + item.danmaku.paintWidth);
            }
        }
        int leastBusy = 0;
        for (int line = 0; line < lines; line++) {
            if (tails[line] < getWidth()) {
                return line;
            }
            if (tails[line] < tails[leastBusy]) {
                leastBusy = line;
            }
        }
        return danmakuContext.isOverlappingAllowed(danmaku.getType()) ? leastBusy : -1;
    }

    private float left(Shown item, long age, long crossing) {
        float width = item.danmaku.paintWidth;
        if (item.danmaku.getType() == BaseDanmaku.TYPE_FIX_TOP) {
            return (getWidth() - width) / 2;
        }
        return getWidth() - (getWidth() + width) * age / (float) crossing;
    }

    private void releaseResource(BaseDanmaku danmaku) {
        if (danmakuContext != null && danmakuContext.getCacheStufferProxy() != null) {
            danmakuContext.getCacheStufferProxy().releaseResource(danmaku);
        }
    }
}
