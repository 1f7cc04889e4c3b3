/*
 * Shows one comment card, inflated from its own layout, with the author name, a circular avatar,
 * the content, a relative time and, for voice comments, the length in seconds. setComment fills
 * the views found in init. show fades and scales the card in from another view's position. hide
 * makes it invisible again so that show can run once more.
 */
package com.ixrorel.app.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.R;
import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.basic.utils.TimeUtil;

import java.util.Locale;

public class IndexGodCommentWidget extends FrameLayout {


    private ImageView avatarIv;
    private TextView nameTv,
            timeTv,
            contentTv,
            durationTv;


    /**
     * Every avatar load uses these options: circle crop, 16-bit RGB_565 decoding, caching of all
     * disk cache forms, and one drawable for both the placeholder and the error image.
     */
    public RequestOptions options = new RequestOptions()
            .circleCrop()
            .format(DecodeFormat.PREFER_RGB_565)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.default_image_black_circle)
            .error(R.drawable.default_image_black_circle)
            .priority(Priority.NORMAL);

    public IndexGodCommentWidget(@NonNull Context context) {
        super(context);
        init(context);
    }

    public IndexGodCommentWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndexGodCommentWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors end here, so the child views exist before setComment or show is used.
     */
    private void init(Context context) {
        inflate(context, R.layout.layout_index_god_comment, this);
        avatarIv = findViewById(R.id.user_avatar_iv);
        nameTv = findViewById(R.id.name_tv);
        timeTv = findViewById(R.id.time_tv);
        contentTv = findViewById(R.id.content_tv);
        durationTv = findViewById(R.id.duration_tv);
    }

    public void setComment(CommentBean commentBean) {
        // Without an author, the name and avatar keep whatever an earlier call set. A missing
        // avatar passes a null model to Glide.
        if (commentBean.getAuthor() != null) {
            nameTv.setText(commentBean.getAuthor().getNickname());
            Glide.with(avatarIv)
                    .load(commentBean.getAuthor().getAvatar() == null ? null : commentBean.getAuthor().getAvatar().getS())
                    .apply(options)
                    .into(avatarIv);
        }
        contentTv.setText(commentBean.getContent());
        timeTv.setText(TimeUtil.dateAgo(commentBean.getCreateTime()));
        // 文字评论没有语音时长
        durationTv.setVisibility(TextUtils.isEmpty(commentBean.getAudioUrl()) ? GONE : VISIBLE);
        // The duration is divided by 1000 as a long, so 15800 becomes 15 and shows as 15". The
        // text is set even when the view is hidden.
        durationTv.setText(String.format(Locale.CHINA, "%d\"", commentBean.getDuration() / 1000L));
    }

    public void show(View attachView) {
        // A card that is already visible is left as it is, so repeated calls do not restart the
        // animation.
        if (getVisibility() == VISIBLE)
            return;
        setVisibility(VISIBLE);
        // Uses this view's current parent-relative x and y as the animation target; the start is
        // attachView's x and y, which are relative to its own parent.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "x", attachView.getX(), getX());
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(this, "y", attachView.getY(), getY());
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(this, "scaleX", 0, 1);
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(this, "scaleY", 0, 1);

        // All five animators start together and share their default duration.
        AnimatorSet set = new AnimatorSet();
        set.play(animator1)
                .with(animator2)
                .with(animator3)
                .with(animator4)
                .with(animator5);
        set.start();
    }

    public void hide() {
        // INVISIBLE keeps the card's layout space and lets the next show call pass its visibility
        // check.
        setVisibility(INVISIBLE);
    }
}
