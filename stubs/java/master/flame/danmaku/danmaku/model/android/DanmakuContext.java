/*
 * Stand-in for DanmakuFlameMaster's (master.flame.danmaku) DanmakuContext: the barrage settings
 * DanmakuView draws with, and the factory that makes danmakus.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class DanmakuContext {

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    private AndroidDisplayer.DisplayerConfig displayerConfig =
            new AndroidDisplayer.DisplayerConfig(IDisplayer.DANMAKU_STYLE_STROKEN, new float[]{3f});
    private float scrollSpeedFactor = 1f;
    private float scaleTextSize = 1f;
    private final Map<Integer, Integer> maximumLines = new HashMap<>();
    private final Map<Integer, Boolean> overlapping = new HashMap<>();
    private int danmakuMargin;
    private BaseCacheStuffer cacheStuffer;
    private BaseCacheStuffer.Proxy cacheStufferProxy;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(int style, float... values) {
        displayerConfig = new AndroidDisplayer.DisplayerConfig(style, values);
        return this;
    }

    /** The stand-in shows every danmaku it is given, so there is nothing to merge either way. */
    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        return this;
    }

    /** Bigger is faster: a danmaku crosses the view in 4 s divided by the factor. */
    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor > 0 ? factor : 1f;
        return this;
    }

    /** Scales the text size of the paint handed to the cache stuffer. */
    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    /** Per danmaku type, how many lines it may use (no entry: as many as fit). */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLinesPair) {
        maximumLines.clear();
        if (maxLinesPair != null) {
            maximumLines.putAll(maxLinesPair);
        }
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer cacheStuffer, BaseCacheStuffer.Proxy proxy) {
        this.cacheStuffer = cacheStuffer;
        this.cacheStufferProxy = proxy;
        return this;
    }

    /**
     * Per danmaku type, whether items may overlap. Without an entry, a new item waits for room on
     * its line.
     */
    public DanmakuContext preventOverlapping(Map<Integer, Boolean> overlappingEnablePair) {
        overlapping.clear();
        if (overlappingEnablePair != null) {
            overlapping.putAll(overlappingEnablePair);
        }
        return this;
    }

    /** The gap between lines, in pixels. */
    public DanmakuContext setDanmakuMargin(int margin) {
        danmakuMargin = margin;
        return this;
    }

    public AndroidDisplayer.DisplayerConfig getDisplayerConfig() {
        return displayerConfig;
    }

    public float getScrollSpeedFactor() {
        return scrollSpeedFactor;
    }

    public float getScaleTextSize() {
        return scaleTextSize;
    }

    public int getMaximumLines(int type) {
        Integer lines = maximumLines.get(type);
        return lines == null ? Integer.MAX_VALUE : lines;
    }

    public boolean isOverlappingAllowed(int type) {
        Boolean allowed = overlapping.get(type);
        return allowed != null && allowed;
    }

    public int getDanmakuMargin() {
        return danmakuMargin;
    }

    public BaseCacheStuffer getCacheStuffer() {
        return cacheStuffer;
    }

    public BaseCacheStuffer.Proxy getCacheStufferProxy() {
        return cacheStufferProxy;
    }
}
