/*
 * Sets up the danmaku view and feeds comments into it. getDanmakuContext configures a context
 * whose MyCachStuffer draws each bullet from a tag map, and whose proxy drops that map when a
 * bullet is released. getOneDanmu fills the map with the comment text, a circle-cropped avatar and
 * a background colour once the avatar loads, then schedules the bullet. A stored flag decides
 * whether danmaku are shown.
 */
package com.ixrorel.app.tool.danmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixrorel.app.R;
import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.basic.cache.SystemDefaults;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

public class DanmakuTool {

    /**
     * This is the key in SystemDefaults for the show/hide setting.
     */
    public static final String DANMU_CAN_SHOW = "DANMU_CAN_SHOW";

    public static DanmakuContext getDanmakuContext(Context context) {
        Map<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 8); // 滚动弹幕最大显示8行

        Map<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        // Overlap prevention is on for scrolling and top-fixed bullets, so they take separate
        // lines rather than drawing over each other.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);


        DanmakuContext danmakuContext = DanmakuContext.create();


        danmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3f)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f)
                .setMaximumLines(maxLinesPair)
                .setCacheStuffer(new MyCachStuffer(context), mBackgroundCacheStuffer)
                .preventOverlapping(overlappingEnablePair).setDanmakuMargin(40);

        return danmakuContext;
    }

    /**
     * Returns a parser that yields an empty Danmakus, for a view whose bullets are all added later
     * through addDanmaku.
     */
    public static BaseDanmakuParser getDefaultDanmakuParser() {
        return new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        };
    }

    public static void getOneDanmu(DanmakuView mDanmakuView, Context context, DanmakuContext danmakuContext, long times, CommentBean bean) {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null) {
            return;
        }


        // Uses the current user's avatar when the comment has no author, while an author without
        // an avatar loads a null model. The bullet is added only in onResourceReady, so nothing
        // appears unless a bitmap arrives.
        Glide.with(context)
                .asBitmap()
                .load(bean.getAuthor() == null ? CurrentData.getDefault().getAvatar().getS()
                        : bean.getAuthor().getAvatar() == null ? null : bean.getAuthor().getAvatar().getS())
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.circleCropTransform())
                .into(new SimpleTarget<Bitmap>((int) context.getResources().getDimension(R.dimen.DIMEN_HEAD_SIZE),
                        (int) context.getResources().getDimension(R.dimen.DIMEN_HEAD_SIZE)) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The keys content, bitmap and color must match what
                        // MyCachStuffer.drawDanmaku reads.
                        Map<String, Object> tag = new HashMap<>(16);
                        tag.put("content", bean.getContent());
                        tag.put("bitmap", resource);
                        tag.put("color", "#4C000000");
                        danmaku.tag = tag;
                        // Shows the bullet 1000 ms after the given time on the view's timeline;
                        // for example, times 5000 becomes 6000.
                        danmaku.setTime(times + 1000);
                        mDanmakuView.addDanmaku(danmaku);
                    }
                });
    }

    /**
     * This static proxy is shared by every context built here. It is declared after the methods
     * but initialised with the class, before any of them runs.
     */
    private static BaseCacheStuffer.Proxy mBackgroundCacheStuffer = new BaseCacheStuffer.Proxy() {

        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
        }

        // Clearing the tag drops the avatar bitmap reference, and drawDanmaku skips any bullet
        // whose tag is null.
        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // 在这里清除弹幕中的缓存
            danmaku.tag = null;
        }
    };

    /**
     * Defaults to true when the setting has never been stored.
     */
    public static boolean getCanShowDanmu() {
        return SystemDefaults.getInstance().getValue(DANMU_CAN_SHOW, true);
    }

    public static void setCanShowDanmu(boolean isShow) {
        SystemDefaults.getInstance().setValue(DANMU_CAN_SHOW,isShow);
    }
}
