/*
 * Shows one post in a full-screen feed: its cover and video, author details, lyric summary, and
 * like, follow and share controls, with timed comments drawn as danmaku over the video. The host
 * sets the two protocols, calls bindCreak with the post, then calls onResume and onPause as the
 * item becomes active or leaves focus. Each progress value passed to setProgressChanged moves the
 * progress bar and lyrics, may refetch comments, and sends every pending comment whose play time
 * has been reached into the danmaku view. Like and follow change the UI first and roll it back if
 * the request fails.
 */
package com.ixrorel.app.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixrorel.app.R;
import com.ixrorel.app.activities.OriginalCreakActivity;
import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.dialog.ShareDialog;
import com.ixrorel.app.library.ControllerProtocol;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.library.bean.event.FollowEvent;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.library.utils.CountFormatter;
import com.ixrorel.app.library.utils.RelationUtils;
import com.ixrorel.app.media.MediaPreloader;
import com.ixrorel.app.media.PlayerListener;
import com.ixrorel.app.protocol.ContentProtocol;
import com.ixrorel.app.request.DanmakuListRequest;
import com.ixrorel.app.request.LikeRequest;
import com.ixrorel.app.request.UnlikeRequest;
import com.ixrorel.app.request.relation.FollowRequest;
import com.ixrorel.app.tool.BirthdayUtils;
import com.ixrorel.app.tool.danmaku.DanmakuHelper;
import com.ixrorel.app.widget.IndexGodCommentWidget;
import com.ixrorel.app.widget.IndexPauseStatusView;
import com.ixrorel.basic.bean.PageResult;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.http.RequestManager;
import com.ixrorel.basic.http.task.RequestCallback;
import com.ixrorel.basic.image.ImagePreloader;
import com.ixrorel.basic.log.Logger;
import com.ixrorel.basic.net.NetworkState;
import com.ixrorel.basic.net.NetworkUtils;
import com.ixrorel.basic.utils.DensityUtils;
import com.ixrorel.basic.view.ToastHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.z;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.greenrobot.eventbus.EventBus;

public class IndexContentOldView extends FrameLayout implements View.OnClickListener, PlayerListener {

    /**
     * Built on first share and set back to null when dismissed, so the next share builds a new
     * dialog.
     */
    private ShareDialog shareDialog;
    // 页码
    private int position;

    // 歌曲封面
    private SimpleDraweeView coverImage;

    // 用户头像
    private SimpleDraweeView authorAvatar;

    // 视频播放器
    private AdaptiveVideoView videoView;

    // 关注按钮
    private LottieAnimationView followButton;

    // 点赞视图
    private LottieAnimationView likeAnimation, likeBgAnimation;
    // 点赞按钮
    private TextView likeButton;
    // 评论按钮
    private TextView commentButton;

    // 歌词摘录视图
    private LyricSummaryView lyricSummary;

    // 主内容布局
    private ConstraintLayout contentLayout;

    // 弹幕视图
    private DanmakuView danmakuView;

    /**
     * Shown anchored to the comment button through updateGodCommentAnchor(true); hidden when a new
     * post is bound and on pause.
     */
    private IndexGodCommentWidget godCommentWidget;

    // 弹幕配置信息
    private DanmakuContext danmakuContext;

    // 进度条
    private ProgressBar progressBar;

    // 暂停状态提示
    private IndexPauseStatusView pauseStatusView;

    // 作者姓名
    private TextView nameText;
    // 年龄
    private TextView ageText;
    // 星座
    private TextView constellationText;
    // 原创信息
    private MarqueeTextView originalText;

    // 被删除的作品
    private TextView deleteText;

    /**
     * Preloads the cover URI chosen in bindCreak.
     */
    private ImagePreloader imagePreloader = new ImagePreloader();

    /**
     * The bound post, or null before the first bindCreak; its id decides whether bindCreak does a
     * full rebind.
     */
    private CreakBean creak;

    /**
     * Holds the subscriptions from loadComments and dispatchComments.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Comments waiting to be shown as danmaku. A copy-on-write list lets dispatchComments remove
     * entries while it iterates over a snapshot, and lets a fetch result replace the contents at
     * the same time.
     */
    private List<CommentBean> comments = new CopyOnWriteArrayList<>();

    /**
     * Starts at Integer.MAX_VALUE, so no periodic refetch happens until a response gives a
     * positive interval; it uses the same units as the playback position.
     */
    private long syncInterval = Integer.MAX_VALUE;
    /**
     * Position of the last periodic refetch; reset to 0 on attach and on resume.
     */
    private long lastSyncPosition = 0;

    /**
     * Latest playback position, sent as viewTime with the comment request; reset to 0 on resume.
     */
    private long playPosition;

    /**
     * Set by the host; canOperate on it gates double-tap like, like and follow, so it must be set
     * before any of these run.
     */
    private ControllerProtocol controllerProtocol;

    /**
     * Set by the host; supplies the shared player used in onResume and onPause, so it must be set
     * before either is called.
     */
    private ContentProtocol contentProtocol;

    public void setControllerProtocol(ControllerProtocol controllerProtocol) {
        this.controllerProtocol = controllerProtocol;
    }

    public void setContentProtocol(ContentProtocol contentProtocol) {
        this.contentProtocol = contentProtocol;
    }

    /**
     * Every constructor inflates and wires the children through initView.
     */
    public IndexContentOldView(Context context) {
        super(context);
        initView(context);
    }

    public IndexContentOldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IndexContentOldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the item layout into this view and caches the children it updates later. The share
     * button and the original icon only need click listeners, so they stay local. The danmaku
     * context is built from the application context, and the like animation loads "anim/like.json"
     * with images from the "anim" asset folder.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_old_index, this);
        coverImage = findViewById(R.id.cover_iv);
        authorAvatar = findViewById(R.id.author_avatar_iv);
        followButton = findViewById(R.id.btn_follow);
        likeAnimation = findViewById(R.id.animation_like_view);
        likeBgAnimation = findViewById(R.id.animation_like_bg_view);
        likeButton = findViewById(R.id.btn_like);
        commentButton = findViewById(R.id.btn_comment);
        TextView shareButton = findViewById(R.id.btn_share);
        lyricSummary = findViewById(R.id.lyric_summary_view);
        danmakuView = findViewById(R.id.danmu);
        godCommentWidget = findViewById(R.id.index_god_comment_widget);
        progressBar = findViewById(R.id.index_item_play_progress);
        pauseStatusView = findViewById(R.id.icon_play_pause);
        videoView = findViewById(R.id.texture_video_view);
        nameText = findViewById(R.id.tv_name);
        ageText = findViewById(R.id.tv_age);
        constellationText = findViewById(R.id.tv_constellation);
        originalText = findViewById(R.id.tv_original);
        ImageView originalIcon = findViewById(R.id.iv_original);
        contentLayout = findViewById(R.id.index_main_content);
        deleteText = findViewById(R.id.tv_creak_delete);


        followButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        likeAnimation.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        originalIcon.setOnClickListener(this);
        originalText.setOnClickListener(this);

        danmakuContext = DanmakuHelper.createContext(getContext().getApplicationContext());
        likeAnimation.setImageAssetsFolder("anim");
        likeAnimation.setAnimation("anim/like.json");
    }

    @Override
    public void onClick(View v) {
        // Both like views lead to the same toggle. The original icon and text open
        // OriginalCreakActivity with the bound post as the "creak" extra.
        switch (v.getId()) {
            case R.id.btn_follow:
                onFollowClick();
                break;
            case R.id.btn_like:
            case R.id.animation_like_view:
                onLikeClick();
                break;
            case R.id.iv_original:
            case R.id.tv_original:
                Intent intent = new Intent(getContext(), OriginalCreakActivity.class);
                intent.putExtra("creak", creak);
                getContext().startActivity(intent);
                break;
            case R.id.btn_share:
                showShareDialog(creak);
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Makes the cover visible again on each attach, so it covers the video until
        // onRenderedFirstFrame hides it.
        coverImage.setVisibility(VISIBLE);
        // Danmaku drawing starts only when the view reports prepared, after the prepare call
        // below.
        danmakuView.setCallback(new master.flame.danmaku.controller.DrawHandler.Callback() {
            @Override
            public void prepared() {
                danmakuView.start();
            }

            @Override
            public void drawingFinished() {

            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {

            }

            @Override
            public void updateTimer(DanmakuTimer danmakus) {

            }
        });
        danmakuView.j();
        danmakuView.show();
        // Prepares only when the view is not already prepared, using the parser from DanmakuHelper
        // and this view's context.
        if (danmakuView != null && !danmakuView.isPrepared()) {
            danmakuView.prepare(DanmakuHelper.createParser(),danmakuContext);
        }

        // The global danmaku switch decides the final visibility and overrides the show call
        // above.
        if (DanmakuHelper.isOpen())
            danmakuView.show();
        else
            danmakuView.hide();
        // Resets the baseline so the sync interval is measured from position 0 after reattaching.
        lastSyncPosition = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending comments and tears down the danmaku view, clearing its callback so
        // prepared cannot restart it; super runs last.
        disposables.c();
        comments.clear();
        danmakuView.i();
        danmakuView.hide();
        danmakuView.p();
        danmakuView.f();
        danmakuView.setCallback(null);
        danmakuView.t();
        danmakuView.k();
        super.onDetachedFromWindow();
    }

    /**
     * Resets the position and sync baseline and requests comments with viewTime 0. For a post with
     * a video URL it then sets up the shared player for this item: video surface, source, looping,
     * and this view as listener. Playback starts here only when NetworkState.type is 3; otherwise
     * the player is set up but not started.
     */
    public void onResume(boolean fromPause) {
        playPosition = 0;
        lastSyncPosition = 0;

        loadComments(creak.getId());

        if (creak != null && !TextUtils.isEmpty(creak.getVideoUrl())) {
            contentProtocol.getPlayer().init(getContext());
            contentProtocol.getPlayer().setVideoView(videoView.getZoomVideoView());
            contentProtocol.getPlayer().setSource(creak.getVideoUrl());
            contentProtocol.getPlayer().setLooping(true);
            contentProtocol.getPlayer().addListener(this);
            if (NetworkState.type == 3) {
                contentProtocol.getPlayer().play();
            }
        }
        Logger.debug("lotou", "onResume:%d", position);
    }

    /**
     * A false toStop shows the pause indicator without animation. The listener is removed before
     * pausing, so this view gets no further player callbacks.
     */
    public void onPause(boolean toStop) {
        if (!toStop) {
            setPauseStatus(true, false);
        }
        godCommentWidget.hide();
        contentProtocol.getPlayer().removeListener(this);
        contentProtocol.getPlayer().pause();
        Logger.debug("lotou", "onPause:%d", position);
    }

    /**
     * When the same post id is bound again, only the follow button is refreshed and the player,
     * danmaku and other views keep their state. A new post replaces the stored post and position.
     */
    @SuppressLint("SetTextI18n")
    public void bindCreak(CreakBean creak, int position) {
        if (this.creak != null && this.creak.getId().equals(creak.getId())) {
            setFollowBtn(creak);
            return;
        }
        this.creak = creak;
        this.position = position;

        // A negative status shows the deleted label and returns early, before any other child view
        // is updated for this post.
        if (creak.getStatus() < 0) {
            deleteText.setVisibility(VISIBLE);
            return;
        } else
            deleteText.setVisibility(GONE);

        lyricSummary.setLyrics(creak.getLyrics());
        // The duration is cast to int for the bar max; setProgressChanged sets progress in the
        // same units.
        progressBar.setMax((int) creak.getDuration());
        progressBar.setProgress(0);

        setFollowBtn(creak);

        disposables.c();

        UserBean user = creak.getUser();
        // On Wi-Fi the high-quality cover URL is used, otherwise the normal one; a null URL leaves
        // the previous cover image in place.
        if (creak.getCover() != null) {
            String coverUrl;
            if (NetworkUtils.isWifi()) {
                coverUrl = creak.getCover().getHighQualityUrl();
            } else {
                coverUrl = creak.getCover().getUrl();
            }
            if (coverUrl != null) {
                Uri uri = Uri.parse(coverUrl);
                coverImage.setImageURI(uri);
                imagePreloader.preload(uri, 1000L);
            }
        }
        // Preloads this post's media URL with a 500L argument.
        MediaPreloader.getInstance(getContext()).preload(creak.getMediaUrl(), 500L);

        // 设置点赞状态
        updateGodCommentAnchor(false);
        // 0.55 is the resting "liked" frame of the like animation: like() animates 0 to 0.55, and
        // unlike() animates 0.55 to 1 and then returns to 0.
        likeButton.setText(CountFormatter.format(creak.getLikeCount()));
        likeButton.setSelected(creak.isLiked());
        // The background like animation always starts from its first frame.
        likeBgAnimation.setProgress(0);
        if (creak.isLiked())
            likeAnimation.setProgress(0.55f);
        else
            likeAnimation.setProgress(0);

        // 设置评论数量
        commentButton.setText(String.valueOf(creak.getCommentCount()));

        authorAvatar.setImageURI(creak.getAvatarUrl());

        // With no user, the name, age and constellation keep the previous post's values.
        // Calendar.MONTH is zero-based, so a March birthday gives 2 and is passed as 3. Gender 1
        // gets the male icon and any other value the female icon.
        if (user != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(user.getBirthday());
            nameText.setText(user.getName());
            ageText.setText(String.format(Locale.CHINA, "%d 岁", BirthdayUtils.getAge(calendar)));
            constellationText.setText(BirthdayUtils.getConstellation(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
            if (user.getGender() == 1) {
                ageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_personal_center_male, 0, 0, 0);
            } else {
                ageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_personal_center_female, 0, 0, 0);
            }
        }

        // For any type other than 1, the original icon and text are hidden and the avatar is
        // pinned 10dp from the parent start and 78dp from its bottom. For type 1 with an original
        // author, both are shown, the avatar aligns with the icon's start and sits 12dp above it,
        // and the text scrolls. Type 1 with no author leaves the layout from the previous binding.
        if (creak.getOriginalType() != 1) {
            // 原创隐藏
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(contentLayout);
            constraintSet.setVisibility(R.id.tv_original, View.GONE);
            constraintSet.setVisibility(R.id.iv_original, View.GONE);
            constraintSet.connect(R.id.author_avatar_iv, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, (int) DensityUtils.dp2px(getContext(), 10));
            constraintSet.connect(R.id.author_avatar_iv, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, (int) DensityUtils.dp2px(getContext(), 78));
            constraintSet.applyTo(contentLayout);
            originalText.stopMarquee();
        } else if (creak.getOriginalType() == 1 && creak.getOriginalAuthor() != null) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(contentLayout);
            constraintSet.setVisibility(R.id.tv_original, View.VISIBLE);
            constraintSet.setVisibility(R.id.iv_original, View.VISIBLE);
            constraintSet.connect(R.id.author_avatar_iv, ConstraintSet.START, R.id.iv_original, ConstraintSet.START, 0);
            constraintSet.connect(R.id.author_avatar_iv, ConstraintSet.BOTTOM, R.id.iv_original, ConstraintSet.TOP, (int) DensityUtils.dp2px(getContext(), 12));
            originalText.setText(creak.getOriginalAuthor().getName() + "创作的原创");
            originalText.startMarquee();
            constraintSet.applyTo(contentLayout);
        }
    }

    /**
     * Moves the lyrics and progress bar, then refetches comments at position 0 or after the
     * periodic interval, then dispatches comments that are due. For example, with syncInterval
     * 5000 and lastSyncPosition 0, a refetch happens at 5001 and the next after 10001. A backward
     * jump gives a negative difference, so no refetch happens.
     */
    public void setProgressChanged(long position) {
        this.playPosition = position;
        lyricSummary.setDuration(position);
        progressBar.setProgress((int) position);
        if (position == 0)
            // 重新播放
            loadComments(creak.getId());
        if (position - lastSyncPosition > syncInterval) {
            lastSyncPosition = position;
            loadComments(creak.getId());
        }
        // Runs on every progress update, so pending comments are checked each time.
        dispatchComments(position);
    }

    /**
     * With danmaku switched off this returns at once; comments sent here by dispatchComments are
     * still removed from the pending list, so they are not shown later. A true self adds one to
     * the local comment count without any request.
     */
    public void addDanmaku(CommentBean comment, boolean self) {
        if (!DanmakuHelper.isOpen()) return;
        DanmakuHelper.addDanmaku(danmakuView, danmakuContext, danmakuView.getCurrentTime(), comment);
        if (self) {
            creak.setCommentCount(creak.getCommentCount() + 1);
            commentButton.setText(String.valueOf(creak.getCommentCount()));
        }
    }

    /**
     * Overwrites the bound post's comment count and its label.
     */
    public void setCommentNumber(int number) {
        creak.setCommentCount(number);
        commentButton.setText(String.valueOf(creak.getCommentCount()));
    }

    /**
     * Only stores the comment; it appears when updateGodCommentAnchor(true) is called.
     */
    public void setGodComment(CommentBean comment) {
        godCommentWidget.setComment(comment);
    }

    public void updateGodCommentAnchor(boolean visible) {
        if (visible)
            godCommentWidget.showAt(commentButton);
        else
            godCommentWidget.hide();
    }

    /**
     * When canOperate(false) allows it, adds a temporary 128dp heart centred on the touch point,
     * rotated by 30 minus nextInt(60), so from -29 to 30 degrees, and removes it when its animator
     * ends. It calls like() only if the post is not already liked, so a double tap never unlikes.
     */
    public void showDoubleTapLike(float x, float y) {
        if (!controllerProtocol.canOperate(false)) return;
        final ImageView view = new ImageView(getContext());
        view.setImageResource(R.drawable.icon_index_praise_4_double);
        view.setRotation(30 - new Random().nextInt(60));
        view.setScaleType(ImageView.ScaleType.CENTER);
        int width = (int) DensityUtils.dp2px(getContext(), 128);
        LayoutParams layoutParams = new LayoutParams(width, width);
        // Centres the square: with 128dp as 384px, a tap at x=500 gives a left margin of 308.
        layoutParams.leftMargin = (int) x - width / 2;
        layoutParams.topMargin = (int) y - width / 2;
        layoutParams.bottomMargin = (int) DensityUtils.dp2px(getContext(), 70);
        addView(view, layoutParams);
        Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.anim_index_praise);
        animator.setTarget(view);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(view);
            }
        });
        animator.start();
        if (!likeButton.isSelected()) {
            likeButton.setSelected(!likeButton.isSelected());
            like();
        }
    }

    /**
     * 画面开始显示后隐藏封面
     */
    @Override
    public void onRenderedFirstFrame() {
        // INVISIBLE keeps the cover's layout space; onAttachedToWindow shows the cover again.
        coverImage.setVisibility(INVISIBLE);
    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void onPlayComplete() {

    }

    /**
     * The pause indicator shows or hides, with or without animation, as the flags ask.
     */
    public void setPauseStatus(boolean needPause, boolean withAnim) {
        if (needPause) {
            pauseStatusView.show(withAnim);
        } else {
            pauseStatusView.hide(withAnim);
        }
    }

    /**
     * Changes only this view's danmaku visibility. addDanmaku still follows DanmakuHelper.isOpen.
     */
    public void setDanmakuOpen(boolean danmakuOpen) {
        if (danmakuView == null) return;
        if (danmakuOpen) {
            danmakuView.show();
        } else {
            danmakuView.hide();
        }
    }

    @Override
    public void onPlayStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void updateAspectRatio(int videoWidth, int videoHeight, float pixelWidthHeightRatio) {
        // The ratio accounts for non-square pixels, and a zero dimension falls back to 1. For
        // example, 1280x720 with pixel ratio 1 gives about 1.78.
        videoView.setAspectRatio(videoHeight == 0 || videoWidth == 0 ? 1 : videoWidth * pixelWidthHeightRatio / videoHeight);
    }

    /**
     * Sends contentId, businessId "60000" and the current position as viewTime. A non-empty list
     * in the response replaces the pending comments, while an empty or missing list keeps them. A
     * positive interval replaces syncInterval, otherwise the old value stays.
     */
    private void loadComments(String creakId) {
        disposables.c();
        DanmakuListRequest request = new DanmakuListRequest() {
            @Override
            protected void onResult(ResponseBean<PageResult<CommentBean>> value) {
                if (value == null) return;
                if (value.getData() != null && value.getData().getList() != null && value.getData().getList().size() > 0) {
                    comments.clear();
                    comments.addAll(value.getData().getList());
                }
                if (value.getInterval() > 0)
                    syncInterval = value.getInterval();
            }
        };
        request.addParam("contentId", creakId);
        request.addParam("businessId", "60000");
        request.addParam("viewTime", String.valueOf(playPosition));
        disposables.a(RequestManager.getInstance().submit(request));
    }

    // 把已到播放时间的评论作为弹幕发出
    private void dispatchComments(final long position) {
        // Emits the pending comments on the main thread. Any comment with playTime at or before
        // the position is added as danmaku and removed, so it is shown once until a later fetch
        // returns it again. For example, at position 3000 a comment at 1000 is shown and removed
        // and one at 4000 waits. Errors are only printed.
        disposables.a(z.e(comments)
                .a(AndroidSchedulers.mainThread())
                .b(new Consumer<CommentBean>() {
                    @Override
                    public void accept(CommentBean comment) {
                        if (position >= comment.getPlayTime()) {
                            addDanmaku(comment, false);
                            comments.remove(comment);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * 设置关注按钮
     */
    private void setFollowBtn(CreakBean data) {
        // && binds tighter than ||, so the button is hidden when the logged-in user is the author
        // or when the relation counts as followed, whether or not anyone is logged in. When shown,
        // the animation is reset to its first frame.
        if (CurrentData.isLogin() && CurrentData.getUser().getId().equals(data.getUserId()) || RelationUtils.isFollowed(data.getRelation())) {
            followButton.setVisibility(View.INVISIBLE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            followButton.setProgress(0);
        }
    }


    /**
     * 关注按钮点击事件，播放动画
     */
    private void onFollowClick() {
        // The analytics event is logged before the canOperate check, so blocked taps are counted
        // too. The follow request is sent only from the listener's onAnimationEnd, after the
        // button is hidden.
        MobclickAgent.onEvent(getContext(), "event_follow", "首页");
        if (!controllerProtocol.canOperate(true)) return;
        followButton.a(new com.ixrorel.basic.animation.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                followButton.k();
                followButton.setVisibility(View.INVISIBLE);
                requestFollow();
            }
        });
        followButton.g();
    }

    /**
     * 点赞按钮点击事件，播放动画
     */
    private void onLikeClick() {
        // Flips the selection first; the new state picks like or unlike, and their failure
        // callbacks flip it back.
        if (!controllerProtocol.canOperate(true)) return;
        likeButton.setSelected(!likeButton.isSelected());
        if (likeButton.isSelected()) {
            like();
        } else {
            unlike();
        }
    }

    /**
     * 提交关注
     */
    private void requestFollow() {
        // On success the returned relation is stored on the bound post. On failure the button goes
        // back to its first frame, is shown again, and the error message is shown.
        FollowRequest request = new FollowRequest(creak.getUserId());
        request.setCallback(new RequestCallback.Callback<Integer>() {
            @Override
            public void onSuccess(Integer value) {
                creak.setRelation(value);
                // 发送关注成功的信息
                EventBus.a().d(new FollowEvent(creak.getUserId(), value));
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                followButton.setProgress(0);
                followButton.setVisibility(View.VISIBLE);
                ToastHelper.show(getContext(), errMsg);
            }

            @Override
            public void onComplete(boolean isFinish) {

            }
        });
        RequestManager.getInstance().submit(request);
    }

    /**
     * 提交点赞
     */
    private void like() {
        // Both like views stay disabled until onComplete, so a second tap cannot send an
        // overlapping request. useTime is the milliseconds since the post's play start, or 0 if it
        // was never set; a start 12000 ms ago gives 12000. On success the liked flag and count go
        // up by one; on failure only the selection and frame are rolled back.
        likeButton.setEnabled(false);
        likeAnimation.setEnabled(false);
        MobclickAgent.onEvent(getContext(), "event_like_creak", "喜欢");
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.00f, 0.55f);
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                likeAnimation.setProgress(value);
            }
        });
        valueAnimator.start();
        likeBgAnimation.g();
        long useTime = 0;
        if (creak.getPlayStartTime() != 0) {
            useTime = System.currentTimeMillis() - creak.getPlayStartTime();
        }
        LikeRequest request = new LikeRequest("70000", creak.getId(), creak.getUserId(), useTime);
        request.setCallback(new RequestCallback.Callback<Object>() {
            @Override
            public void onComplete(boolean isFinish) {
                likeButton.setEnabled(true);
                likeAnimation.setEnabled(true);
            }

            @Override
            public void onSuccess(Object value) {
                if (creak != null) {
                    creak.setLiked(true);
                    creak.setLikeCount(creak.getLikeCount() + 1);
                    likeButton.setText(CountFormatter.format(creak.getLikeCount()));
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                likeButton.setSelected(false);
                likeAnimation.setProgress(0.00f);
                ToastHelper.show(getContext(), errMsg);
            }
        });
        RequestManager.getInstance().submit(request);
    }

    /**
     * 取消点赞
     */
    private void unlike() {
        // The animation plays the second half, 0.55 to 1, then drops to frame 0. Controls stay
        // disabled until onComplete. On success the count goes down by one; on failure the liked
        // selection and the 0.55 frame come back.
        likeButton.setEnabled(false);
        likeAnimation.setEnabled(false);
        MobclickAgent.onEvent(getContext(), "event_like_creak", "取消");
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.55f, 1.00f);
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                likeAnimation.setProgress(value);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                likeAnimation.setProgress(0);
            }
        });
        valueAnimator.start();
        UnlikeRequest request = new UnlikeRequest("70000", creak.getId());
        request.setCallback(new RequestCallback.Callback<Object>() {
            @Override
            public void onComplete(boolean isFinish) {
                likeButton.setEnabled(true);
                likeAnimation.setEnabled(true);
            }

            @Override
            public void onSuccess(Object value) {
                if (creak != null) {
                    creak.setLiked(false);
                    creak.setLikeCount(creak.getLikeCount() - 1);
                    likeButton.setText(CountFormatter.format(creak.getLikeCount()));
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                likeButton.setSelected(true);
                likeAnimation.setProgress(0.55f);
                ToastHelper.show(getContext(), errMsg);
            }
        });
        RequestManager.getInstance().submit(request);
    }

    /**
     * 显示分享弹窗
     */
    private void showShareDialog(CreakBean data) {
        // Each call sets the current post and position on the dialog and shows it only if it is
        // not already showing. The dismiss listener clears the field, so the next share builds a
        // new dialog.
        MobclickAgent.onEvent(getContext(), "index_share_event", "分享点击");
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getContext(), R.style.Dialog);
        }
        shareDialog.setData(data, position);
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                shareDialog = null;
            }
        });
    }
}
