/*
 * Shows a round cover that spins while playing, together with a lyric summary. setCreakBean loads
 * the cover through Glide with the shared options, rebuilds the rotation animator and parses the
 * bean's lyric JSON into the lyric view. setPlayState pauses the spin and stores the play time in
 * time, then resumes from that point. On ON_DESTROY the animator is cancelled and dropped, which
 * happens only once the view is added as an observer to a Lifecycle.
 */
package com.ixrorel.app.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.R;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.bean.LyricBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

// 评论页嘎斯封面视图
public class CommentCreakHeadView extends ConstraintLayout implements LifecycleObserver {

    private RequestOptions options;
    private ImageView mImageViewBg;
    private CreakBean mCreakBean;
    private ObjectAnimator animator;    // 动画控制
    /**
     * Play time in milliseconds, saved by stopAnim and restored by startAnim; it is never reset,
     * so a new bean's animator also starts at that offset.
     */
    private long time;
    private LyricSummarySingleView lyricSummarySingleView;  // 歌词视图


    /**
     * options is built in the two-argument constructor, which a view made in code also goes through.
     */
    public CommentCreakHeadView(Context context) {
        this(context, null);
    }

    public CommentCreakHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built once and reused for every cover: circle crop, RGB_565 decoding, full disk caching,
        // and one image for both placeholder and error.
        options = new RequestOptions()
                .circleCrop()
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_image_black_circle)
                .error(R.drawable.default_image_black_circle)
                .priority(Priority.NORMAL);// 优先级
        initView(context);
    }
    public void setCreakBean(CreakBean mCreakBean) {
        this.mCreakBean = mCreakBean;
        if (this.mCreakBean != null) {
            init();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestory(LifecycleOwner owner) {
        // Cancels a running animation, then drops listeners and the reference.
        if (animator != null) {
            animator.cancel();
            animator.removeAllListeners();
            animator = null;
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_single_creak_play,this,true);
        mImageViewBg = (ImageView) findViewById(R.id.iv_bg);
        lyricSummarySingleView = (LyricSummarySingleView) findViewById(R.id.lyric_summary_view);
    }

    private void init() {
        Glide.with(mImageViewBg)
                .load(mCreakBean.getCovers().getS())
                .apply(options)
                .into(mImageViewBg);
        // One turn every 4 s, repeating forever at constant speed. Each new bean cancels the old
        // animator and builds a new one.
        if (animator != null) {
            animator.cancel();
        }
        // ObjectAnimator capitalizes the property name to find setRotation, so "Rotation" works
        // the same as "rotation".
        animator = ObjectAnimator.ofFloat(mImageViewBg, "Rotation", 0f, 360.0f);
        animator.setDuration(4000);                          //设置动画时长
        animator.setRepeatCount(ValueAnimator.INFINITE);    //设置动画重复次数
        animator.setInterpolator(new LinearInterpolator()); //动画时间线性渐变
        // Starts at once, so a new bean spins even before setPlayState(true) is called.
        startAnim();
        setLyric(mCreakBean.getLyricText());
    }

    private void setLyric(String lyricString) {
        try {
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds LyricBean
            // elements instead of maps.
            Type type = new TypeToken<List<LyricBean>>() {}.getType();
            List<LyricBean> list = GsonUtil.createGson().fromJson(lyricString,type);
            lyricSummarySingleView.setLyrics(list);
        }catch (Exception e) {
             e.printStackTrace();
        }
    }

    /**
     * 开始动画
     */
    private void startAnim() {
        if (animator == null) {
            return;
        }
        animator.start();
        // start resets the animation to zero, then the seek restores the saved angle: a time of
        // 1000 in the 4000 ms turn puts the cover at 90 degrees.
        animator.setCurrentPlayTime(time);
    }

    /**
     * 暂停动画
     */
    private void stopAnim() {
        if (animator == null) {
            return;
        }
        if (animator != null) {
            animator.pause();
            // Read after pause, so the stored time matches the angle on screen.
            time = animator.getCurrentPlayTime();
        }
    }

    //设置播放状态
    public void setPlayState(boolean isPlay) {
        if (isPlay) {
            startAnim();
        }else {
            stopAnim();
        }
    }

    public void setDuring(long during) {
        if (lyricSummarySingleView != null) {
            lyricSummarySingleView.setDuration(during);
        }
    }

}
