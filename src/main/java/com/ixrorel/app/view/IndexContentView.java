/*
 * Renders one feed item: a work's cover, author avatar, follow button, like, comment and share
 * counts, a lyric summary, a play progress bar and timed barrage comments. The host wires it up in
 * a fixed order. It sets the controller, binds a work with setCreakBean, then calls onResume to
 * prepare the danmaku view and start the barrage fetch loop. It feeds every playback tick to
 * setProgressChanged and finally calls onPause to release the danmaku view and cancel pending
 * timers. Like and follow taps update the UI and play animations first, then send a request whose
 * failure callback reverts the UI. The bound creakBean, the barrage list with its cursor, and the
 * disposables container are shared between the fetch loop, progress ticks and click handlers.
 */
package com.ixrorel.app.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.ixrorel.app.R;
import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.bean.LyricBean;
import com.ixrorel.app.dialog.BottomPanelFunctionDialog;
import com.ixrorel.app.library.ControllerProtocol;
import com.ixrorel.app.library.bean.event.FollowEventBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.library.util.FollowRelationUtil;
import com.ixrorel.app.network.GetBarrageTask;
import com.ixrorel.app.network.MakeLoveCutTask;
import com.ixrorel.app.network.MakeLoveTask;
import com.ixrorel.app.network.user.MakeFollowTask;
import com.ixrorel.app.tool.danmu.DanmakuTool;
import com.ixrorel.app.widget.IndexGodCommentWidget;
import com.ixrorel.app.widget.IndexPauseStatusView;
import com.ixrorel.basic.anim.AnimatorListener;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.glide.CircleStrokeTransform;
import com.ixrorel.basic.gson.GsonUtil;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.utils.UIUtils;
import com.ixrorel.basic.view.UIToast;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description 首页切换的内容。
 */
public class IndexContentView extends FrameLayout implements View.OnClickListener {

    /**
     * One static cross-fade factory is shared by every instance; the 250 ms fade with cross-fading
     * enabled lets the placeholder fade out as the cover fades in.
     */
    private static final DrawableCrossFadeFactory drawableCrossFadeFactory = new DrawableCrossFadeFactory.Builder(250).setCrossFadeEnabled(true).build();



    // 控制器。
    private ControllerProtocol controllerProtocol;
    // 主内容。
    private ConstraintLayout constraintLayoutMain;
    // 封面。
    private ImageView coverIv;

    /**
     * Cover options decode to RGB_565, which uses 2 bytes per pixel instead of ARGB_8888's 4,
     * cache both source and result on disk, and show the logo drawable while loading or on error.
     */
    private RequestOptions options;
    /**
     * Avatar options decode at 28dp and draw a circle with a 1dp opaque white stroke, falling back
     * to a white circle drawable.
     */
    private RequestOptions avatarOptions;

    // 关注btn。
    private LottieAnimationView followBtn;

    // 头像。
    private ImageView avatarIv;

    // 红心。
    private LottieAnimationView likeAnimView;
    // 背景图。
    private LottieAnimationView likeBgAnimView;
    // like文字。
    private TextView likeTv;
    // 评论文字。
    private TextView commentTv;
    // 分享文字。
    private TextView shareTv;

    // 摘要歌词。
    private LyricSummaryView lyricSummaryView;
    // 弹幕。
    private DanmakuView danmakuView;
    // 弹幕上下文。
    private DanmakuContext dmkContext;
    // 作品数据。
    private CreakBean creakBean;
    // 位置。
    private int position;

    // 热门评论。
    private IndexGodCommentWidget godCommentWidget;
    // 播放进度。
    private ProgressBar playProgressBar;

    // 订阅集合。
    private CompositeDisposable disposables = new CompositeDisposable();
    // 暂停状态。
    private IndexPauseStatusView pauseStatusView;



    // 彈幕列表。
    private ArrayList<CommentBean> barrayList = new ArrayList<>();
    // 弹幕位置。
    private int barrayPosition;
    // 当前播放进度。
    private long currentTime;

    // 更多功能弹窗。
    private BottomPanelFunctionDialog bottomPanelFunctionDialog;

    /**
     * Every constructor routes to init, so the view works the same whether built in code or
     * inflated from XML.
     */
    public IndexContentView(Context context) {
        super(context);
        init(context);
    }

    public IndexContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndexContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Must be set before any follow, like or double-tap, because those paths call
     * controllerProtocol.isLogin without a null check.
     */
    public void setControllerProtocol(ControllerProtocol controllerProtocol) {
        this.controllerProtocol = controllerProtocol;
    }

    private void init(Context context) {
        // Passing this as the root attaches item_index directly under this FrameLayout, so the
        // findViewById calls below search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.item_index, this);
        options = new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_image_logo)
                .error(R.drawable.default_image_logo);

        avatarOptions = new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)
                .override((int)UIUtils.dip2px(context,28))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CircleStrokeTransform(Color.argb(255, 255, 255, 255),UIUtils.dip2px(getContext(),1)))
                .placeholder(R.drawable.default_image_white_circle)
                .error(R.drawable.default_image_white_circle);

        constraintLayoutMain = findViewById(R.id.index_main_content);

        coverIv = findViewById(R.id.cover_iv);

        avatarIv = findViewById(R.id.author_avatar_iv);
        followBtn = findViewById(R.id.btn_follow);

        likeAnimView = findViewById(R.id.animation_like_view);
        likeBgAnimView = findViewById(R.id.animation_like_bg_view);
        likeTv = findViewById(R.id.btn_like);
        commentTv = findViewById(R.id.btn_comment);
        shareTv = findViewById(R.id.btn_share);
        lyricSummaryView = findViewById(R.id.lyric_summary_view);
        danmakuView = findViewById(R.id.danmu);

        godCommentWidget = findViewById(R.id.index_god_comment_widget);
        playProgressBar = findViewById(R.id.index_item_play_progress);
        pauseStatusView = findViewById(R.id.icon_play_pause);

        // The comment count is not wired here; the like text and the like animation share one
        // handler in onClick.
        followBtn.setOnClickListener(this);
        likeTv.setOnClickListener(this);
        likeAnimView.setOnClickListener(this);
        shareTv.setOnClickListener(this);

        // The danmaku context is built from the application context and reused for every prepare
        // and every entry added.
        dmkContext = DanmakuTool.getDanmakuContext(getContext().getApplicationContext());
        danmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void prepared() {
                // Starting in prepared means the view only begins drawing after the asynchronous
                // prepare issued by onResume completes; the other callbacks do nothing.
                danmakuView.start();
            }

            @Override
            public void updateTimer(DanmakuTimer timer) {
            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }

            @Override
            public void drawingFinished() {
            }
        });

        // 喜爱动画路径设置。
        likeAnimView.setImageAssetsFolder("anim");
        // The like animation is driven by progress rather than played whole: 0 to 0.55 is the like
        // segment and 0.55 to 1 the unlike segment, as likeRequest and dislikeRequest use them.
        likeAnimView.setAnimation("anim/like.json");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
    }

    public void onResume(boolean deduction) {
        // Nothing happens until setCreakBean has bound a work, since the barrage fetch needs its
        // id.
        if (creakBean == null) {
            return;
        }
        if (danmakuView != null) {
            // After onPause has released the view it is no longer prepared, so each resume
            // prepares it again and the prepared callback restarts drawing.
            if (!danmakuView.isPrepared()) {
                danmakuView.prepare(DanmakuTool.getDefaultDanmakuParser(), dmkContext);
            }
        }
        // The cursor restarts so barrage entries are matched against progress from the beginning
        // again; a successful fetch also resets it.
        barrayPosition = 0;
        requestBarrageComment(creakBean.getId());
        checkMergePlugin();
    }

    public void onPause(boolean deduction) {
        // With deduction false the pause indicator is hidden without animation, because
        // setPlayStatus(true, ...) hides it.
        if (!deduction) {
            setPlayStatus(true, false);
        }
        // Clearing, removing live entries and releasing the view drops every barrage on screen;
        // onResume must prepare it before it can show barrages again.
        danmakuView.clear();
        danmakuView.clearDanmakusOnScreen();
        danmakuView.removeAllLiveDanmakus();
        danmakuView.release();
        // clear cancels the in-flight barrage request and any refetch timers, ending the polling
        // loop, while keeping the container usable for the next onResume.
        disposables.clear();
    }

    public void setCreakBean(CreakBean bean, int position) {
        creakBean = bean;
        this.position = position;

        setLyric(bean.getLyricText());
        // The bar's max is the duration cast to int, and setProgressChanged feeds positions in the
        // same unit; for example, a duration of 180000 with position 90000 fills the bar halfway.
        playProgressBar.setMax((int) bean.getDuration());
        playProgressBar.setProgress(0);
        setFollowBtn(bean);

        // Cancels barrage requests and refetch timers started for the previously bound work before
        // the new one is shown.
        disposables.clear();

        Glide.with(coverIv)
                .load(bean.getCovers().getB())
                .apply(options)
                .transition(DrawableTransitionOptions.with(drawableCrossFadeFactory))
                .into(coverIv);

        showGodCommentWidget(false);

        setFollowBtn(bean);

        likeTv.setText(String.valueOf(bean.getLikeCount()));
        likeTv.setSelected(bean.isLike());

        // A liked work jumps straight to 0.55, the filled end of the like segment; otherwise the
        // heart shows the empty first frame.
        likeBgAnimView.setProgress(0);
        if (bean.isLike()) {
            likeAnimView.setProgress(0.55f);
        } else {
            likeAnimView.setProgress(0);
        }

        commentTv.setText(String.valueOf(bean.getCommentCount()));
        shareTv.setText(String.valueOf(bean.getShareCount()));

        Glide.with(avatarIv)
                .load(bean.getAvatarForSmall())
                .apply(avatarOptions)
                .into(avatarIv);
    }

    public void setProgressChanged(long position) {
        // The stored position is sent as viewTime on the next barrage fetch.
        currentTime = position;
        lyricSummaryView.setDuration(position);
        playProgressBar.setProgress((int) position);
        checkSendDanmu(position);
    }

    public void sendDanmu(CommentBean bean) {
        // Shows the user's own comment at the danmaku view's current time and raises the comment
        // count by one locally, without waiting for a server count; a work must already be bound.
        DanmakuTool.getOneDanmu(danmakuView, this.getContext().getApplicationContext(), dmkContext, danmakuView.getCurrentTime(), bean);
        creakBean.setCommentCount(creakBean.getCommentCount() + 1);
        commentTv.setText(String.valueOf(creakBean.getCommentCount()));
    }

    public void setCommentNumber(int number) {
        // Replaces the local count outright, unlike sendDanmu which increments it.
        creakBean.setCommentCount(number);
        commentTv.setText(String.valueOf(creakBean.getCommentCount()));
    }

    public void setGodComment(CommentBean bean) {
        godCommentWidget.setComment(bean);
    }

    public void showGodCommentWidget(boolean show) {
        if (show) {
            // The widget is shown anchored to the comment count view.
            godCommentWidget.show(commentTv);
        } else {
            godCommentWidget.hide();
        }
    }

    public void onDoubleClick(float x, float y) {
        // Without login the gesture does nothing, not even the heart animation.
        if (!controllerProtocol.isLogin(false)) {
            return;
        }

        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.icon_index_praise_4_double);
        // nextInt(60) returns 0 to 59, so the heart tilts between -29 and 30 degrees.
        imageView.setRotation(30 - new Random().nextInt(60));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        int size = (int)UIUtils.dip2px(getContext(), 128);
        LayoutParams layoutParams = new LayoutParams(size, size);

        // Centring on the tap: at 3x density size is 384 px, so a tap at x = 500 gives a left
        // margin of 500 - 192 = 308.
        layoutParams.leftMargin = (int)x - size / 2;
        layoutParams.topMargin = (int)y - size / 2;
        layoutParams.bottomMargin = (int)UIUtils.dip2px(getContext(), 70);

        addView(imageView, layoutParams);

        Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.anim_index_praise);
        animator.setTarget(imageView);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each heart removes itself when its animation ends, so repeated double taps don't
                // leave views behind.
                removeView(imageView);
            }
        });
        animator.start();

        // A double tap only ever likes: when the work is already liked, only the heart animation
        // plays and no request is sent.
        if (!likeTv.isSelected()) {
            likeTv.setSelected(!likeTv.isSelected());
            likeRequest();
        }
    }

    public void setPlayStatus(boolean playStatus, boolean animation) {
        // true means playing, which hides the pause indicator; false shows it. The animation flag
        // is passed through unchanged.
        if (playStatus) {
            pauseStatusView.hide(animation);
        } else {
            pauseStatusView.show(animation);
        }
    }

    /**
     * 获取弹幕评论，按返回的过期时间或失败后定时重新获取。
     */
    private void requestBarrageComment(String creationId) {
        // Sends the work id, a fixed business id and the last reported playback position as
        // viewTime, so the server can return entries from that point on.
        GetBarrageTask task = new GetBarrageTask();
        task.addParams("contentId", creationId);
        task.addParams("businessId", "60000");
        task.addParams("viewTime", String.valueOf(currentTime));
        task.setListener(new BasicInternalTask.ResponseListener<ResponseBean<ResponseDataBean<CommentBean>>>() {
            @Override
            public void onSuccess(ResponseBean<ResponseDataBean<CommentBean>> responseBean) {
                // A null response changes nothing and schedules no refetch, so the polling loop
                // stops until the next onResume.
                if (responseBean == null) {
                    return;
                }
                // Data present replaces the whole list and restarts the cursor; the previous
                // entries are dropped, not merged.
                if (responseBean.getData() != null) {
                    barrayList.clear();
                    barrayList.addAll(responseBean.getData().getList());
                    barrayPosition = 0;
                }

                // The server's expire time is in seconds; for example, 30 schedules the next fetch
                // 30 s later. A value of zero or less ends the loop. The refetch reads creakBean
                // when the timer fires.
                if (responseBean.getExpireTime() > 0) {
                    disposables.add(Observable.timer(responseBean.getExpireTime(), TimeUnit.SECONDS).subscribe(aLong -> {
                        requestBarrageComment(creakBean.getId());
                    }));
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the fetch is retried every 5 seconds until onPause or setCreakBean
                // clears the disposables.
                disposables.add(Observable.timer(5, TimeUnit.SECONDS).subscribe(aLong -> {
                    requestBarrageComment(creakBean.getId());
                }));
            }
        });
        // The request is added to disposables so onPause and setCreakBean can cancel it in flight.
        disposables.add(HttpClient.getInstance().startRequest(task));
    }

    /**
     * 设置歌词
     *
     * @param json 歌词集合。
     */
    private void setLyric(String json) {
        try {
            // The anonymous TypeToken keeps the List<LyricBean> element type for Gson, which a
            // plain List.class would lose.
            Type listType = new TypeToken<List<LyricBean>>() {
            }.getType();
            List<LyricBean> lyricBeanList = GsonUtil.createGson().fromJson(json, listType);
            lyricSummaryView.setLyrics(lyricBeanList);
        } catch (Exception e) {
            // Malformed JSON is only logged; setLyrics is not called, so the lyric view keeps
            // whatever it showed before.
            e.printStackTrace();
        }
    }

    /**
     * 设置显示关注按钮
     *
     * @param bean 作品数据。
     */
    private void setFollowBtn(CreakBean bean) {
        // Hidden when the logged-in user is the author or the follow relation already counts as
        // following. INVISIBLE keeps the button's layout space. Otherwise it is shown and rewound
        // to its first frame.
        if ((CurrentData.isLogin() && CurrentData.getDefault().getDisplayId().equals(bean.getUid()))
                || FollowRelationUtil.isFollow(bean.getFollowRelation())) {
            followBtn.setVisibility(View.INVISIBLE);
        } else {
            followBtn.setVisibility(View.VISIBLE);
            followBtn.setProgress(0);
        }
    }

    /**
     * 关注用户。
     */
    private void goFollow() {
        // The analytics event is logged before the login check, so taps by logged-out users are
        // counted too.
        MobclickAgent.onEvent(getContext(), "event_follow", "首页");
        if (!controllerProtocol.isLogin(true)) {
            return;
        }
        // Old listeners are dropped so repeated taps don't stack; the button hides and the request
        // is sent only once the animation finishes.
        followBtn.removeAllAnimatorListeners();
        followBtn.addAnimatorListener(new AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                followBtn.setVisibility(View.INVISIBLE);
                doFollow();
            }
        });
        followBtn.playAnimation();
    }

    /**
     * 为作品点赞。
     */
    private void goLike() {
        if (!controllerProtocol.isLogin(true)) {
            return;
        }
        // The selection is flipped first and then decides the request: selected now means like,
        // unselected means unlike.
        likeTv.setSelected(!likeTv.isSelected());
        if (likeTv.isSelected()) {
            likeRequest();
        } else {
            dislikeRequest();
        }
    }

    /**
     * 执行关注请求。
     */
    private void doFollow() {
        // This request is not added to disposables, so it still completes after onPause.
        MakeFollowTask task = new MakeFollowTask(creakBean.getUid());
        task.setListener(new BasicInternalTask.DefaultResponseListener<Integer>() {
            @Override
            public void onSuccess(Integer followResult) {
                creakBean.setFollowRelation(followResult);
                // Broadcasting the new relation lets other views showing this author update their
                // follow state.
                EventBus.getDefault().post(new FollowEventBean(creakBean.getUid(), followResult));
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the button is rewound and shown again, undoing the hide done at the
                // end of the animation.
                followBtn.setProgress(0);
                followBtn.setVisibility(View.VISIBLE);
                UIToast.show(getContext(), message);
            }
        });
        HttpClient.getInstance().startRequest(task);
    }

    /**
     * 请求点赞。
     */
    private void likeRequest() {
        // Both like controls stay disabled until onComplete, so a second tap cannot start an
        // overlapping like or unlike.
        likeTv.setEnabled(false);
        likeAnimView.setEnabled(false);
        MobclickAgent.onEvent(getContext(), "event_like_creak", "喜欢");
        ValueAnimator animator = ValueAnimator.ofFloat(0, 0.55f);
        animator.setDuration(250);
        animator.addUpdateListener(animation -> {
            float val = (float) animation.getAnimatedValue();
            likeAnimView.setProgress(val);
        });
        animator.start();
        likeBgAnimView.playAnimation();

        // Milliseconds since playback started, or 0 when no start time was recorded; for example,
        // a start of 10000 and a current time of 25000 send 15000.
        long duration = creakBean.getPlayStartTime() == 0 ? 0 : (System.currentTimeMillis() - creakBean.getPlayStartTime());
        MakeLoveTask task = new MakeLoveTask("70000", creakBean.getId(), creakBean.getUid(), duration);
        task.setListener(new BasicInternalTask.DefaultResponseListener<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (creakBean != null) {
                    creakBean.setLike(true);
                    // The count is raised locally on success rather than re-read from the server.
                    creakBean.setLikeCount(creakBean.getLikeCount() + 1);
                    likeTv.setText(String.valueOf(creakBean.getLikeCount()));
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Failure restores the unliked look; the count was never changed, so it needs no
                // rollback.
                likeTv.setSelected(false);
                likeAnimView.setProgress(0);
                UIToast.show(getContext(), message);
            }

            @Override
            public void onComplete(boolean isSuccess) {
                likeTv.setEnabled(true);
                likeAnimView.setEnabled(true);
            }
        });
        HttpClient.getInstance().startRequest(task);
    }

    /**
     * 请求取消点赞。
     */
    private void dislikeRequest() {
        // Mirrors likeRequest: controls stay locked until onComplete, and the visual change is
        // applied before the server answers.
        likeTv.setEnabled(false);
        likeAnimView.setEnabled(false);
        MobclickAgent.onEvent(getContext(), "event_like_creak", "取消");
        ValueAnimator animator = ValueAnimator.ofFloat(0.55f, 1);
        animator.setDuration(250);
        animator.addUpdateListener(animation -> {
            float val = (float) animation.getAnimatedValue();
            likeAnimView.setProgress(val);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the unlike segment plays to 1, the heart snaps back to the empty frame 0.
                likeAnimView.setProgress(0);
            }
        });
        animator.start();

        MakeLoveCutTask task = new MakeLoveCutTask("70000", creakBean.getId());
        task.setListener(new BasicInternalTask.DefaultResponseListener<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (creakBean != null) {
                    creakBean.setLike(false);
                    // The count is lowered locally on success.
                    creakBean.setLikeCount(creakBean.getLikeCount() - 1);
                    likeTv.setText(String.valueOf(creakBean.getLikeCount()));
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Failure restores the liked look at the filled frame 0.55.
                likeTv.setSelected(true);
                likeAnimView.setProgress(0.55f);
                UIToast.show(getContext(), message);
            }

            @Override
            public void onComplete(boolean isSuccess) {
                likeTv.setEnabled(true);
                likeAnimView.setEnabled(true);
            }
        });
        HttpClient.getInstance().startRequest(task);
    }

    // 是否正在发送弹幕。
    private boolean isSendDanmu;

    private void checkSendDanmu(long position) {
        // Nothing is shown when no entries are loaded, when barrages are switched off globally in
        // DanmakuTool, or when the cursor has passed the last entry.
        if (barrayList.size() == 0 || !DanmakuTool.getCanShowDanmu()) {
            return;
        }
        if (barrayPosition >= barrayList.size()) {
            return;
        }
        // Barrage entries are consumed in list order, each once its viewTime is reached, so the
        // list is expected to be ordered by viewTime. At most one entry is scheduled per progress
        // tick. An entry with empty content is not posted and is skipped.
        if (position >= barrayList.get(barrayPosition).getViewTime()) {
            if (!TextUtils.isEmpty(barrayList.get(barrayPosition).getContent())) {
                // The entry is read and the cursor advanced inside the posted runnable on the UI
                // thread, not at the moment this check runs.
                post(() -> {
                    if (!isSendDanmu) {
                        isSendDanmu = true;
                    }
                    DanmakuTool.getOneDanmu(danmakuView, getContext().getApplicationContext(), dmkContext, danmakuView.getCurrentTime(), barrayList.get(barrayPosition));
                    barrayPosition = barrayPosition + 1;
                    isSendDanmu = false;
                });
            } else {
                // Empty entries are skipped one per tick. For example, with viewTimes 1000 (empty)
                // and 2000, a tick at 1500 only skips the first, and a tick at 2000 or later posts
                // the second.
                barrayPosition++;
            }
        }
    }

    private void showMoreDialog(CreakBean creakBean) {
        MobclickAgent.onEvent(getContext(), "index_share_event", "分享点击");

        // The dialog is created once and reused; each call rebinds it to the current work and list
        // position.
        if (bottomPanelFunctionDialog == null) {
            bottomPanelFunctionDialog = new BottomPanelFunctionDialog(getContext(), R.style.Dialog);
        }
        bottomPanelFunctionDialog.setCreakBean(creakBean, position);
        // Showing only when not already visible means repeated share taps don't show the dialog
        // again.
        if (!bottomPanelFunctionDialog.isShowing()) {
            bottomPanelFunctionDialog.show();
        }
    }

    /**
     * 检查融音插件。
     */
    private void checkMergePlugin() {
    }

    @Override
    public void onClick(View v) {
        // The like text and the like animation both toggle the like; clicks from any other view
        // are ignored.
        switch (v.getId()) {
            case R.id.btn_follow:
                goFollow();
                break;
            case R.id.animation_like_view:
            case R.id.btn_like:
                goLike();
                break;
            case R.id.btn_share:
                showMoreDialog(creakBean);
                break;
        }
    }
}
