/*
 * Binds one CommentBean into a comment row and routes the row's clicks to a
 * CommentFunctionController. init inflates the subclass layout, looks up the shared controls, and
 * then lets the subclass find its own. setCommentBean fills the controls and rebuilds the reply
 * list, and onClick forwards each action to the controller. The more-replies link loads the full
 * reply list over HTTP and redraws it only if the row still shows the same comment.
 */
package com.ixrorel.app.view.comment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.R;
import com.ixrorel.app.activities.user.PersonalCenterActivity;
import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.controller.CommentFunctionController;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.network.GetCommentReplayListTask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：评论 item 的基类：头像、昵称、内容、点赞、语音播放、功能面板（回复/复制/举报/删除）和回复列表。
 * 子类在 inflateLayout 中把布局加载到自身，在 setMyView 中取自己的控件。
 */
public abstract class BaseCommentItemView extends FrameLayout implements View.OnClickListener {

    /**
     * These are protected so subclasses can reach the bound comment, its controller, and the
     * praise and content texts.
     */
    protected TextView praiseTv;
    protected TextView contentTv;
    protected CommentBean commentBean;
    protected CommentFunctionController commentFunctionController;

    private ImageView avatarIv;
    private TextView nameTv;
    private TextView playBtn;
    private View functionPanel;
    private View deleteBtn;
    private LinearLayout childLayout;
    private TextView moreReplayTv;

    /**
     * Avatars load as circles, with the same drawable shown while loading and on error.
     */
    private RequestOptions avatarOptions = new RequestOptions()
            .circleCrop()
            .placeholder(R.drawable.default_image_white_circle)
            .error(R.drawable.default_image_white_circle);

    public BaseCommentItemView(Context context) {
        super(context);
        init();
    }

    public BaseCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The layout must be inflated before any findViewById call, so the subclass hook comes
        // first.
        inflateLayout();
        avatarIv = findViewById(R.id.user_avatar_iv);
        nameTv = findViewById(R.id.tv_name);
        contentTv = findViewById(R.id.tv_content);
        praiseTv = findViewById(R.id.tv_praise);
        playBtn = findViewById(R.id.btn_play);
        functionPanel = findViewById(R.id.layout_function_panel);
        deleteBtn = findViewById(R.id.btn_delete);
        childLayout = findViewById(R.id.ll_child_comment);
        moreReplayTv = findViewById(R.id.tv_more_replay);
        // Runs after the shared lookups, so subclasses see those fields already set.
        setMyView();

        // A tap on the row itself toggles the function panel; setClick skips any control that a
        // subclass layout leaves out.
        setOnClickListener(this);
        setClick(avatarIv);
        setClick(praiseTv);
        setClick(playBtn);
        setClick(findViewById(R.id.btn_replay));
        setClick(findViewById(R.id.btn_copy));
        setClick(findViewById(R.id.btn_report));
        setClick(deleteBtn);
        setClick(moreReplayTv);
    }

    private void setClick(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * 把布局加载到自身
     */
    public abstract void inflateLayout();

    /**
     * 取子类自己的控件
     */
    public abstract void setMyView();

    public void setCommentFunctionController(CommentFunctionController commentFunctionController) {
        this.commentFunctionController = commentFunctionController;
    }

    public void setCommentBean(CommentBean commentBean) {
        this.commentBean = commentBean;
        // A null comment is stored, but the previous content stays on screen.
        if (commentBean == null) {
            return;
        }
        if (commentBean.getAuthor() != null) {
            nameTv.setText(commentBean.getAuthor().getNickname());
            if (commentBean.getAuthor().getAvatar() != null) {
                Glide.with(avatarIv).load(commentBean.getAuthor().getAvatar().getS()).apply(avatarOptions).into(avatarIv);
            }
        }
        contentTv.setText(commentBean.getContent());
        contentTv.setVisibility(TextUtils.isEmpty(commentBean.getContent()) ? GONE : VISIBLE);
        praiseTv.setText(String.valueOf(commentBean.getPraiseNumber()));
        praiseTv.setSelected(commentBean.getHasPraise() == 1);
        if (TextUtils.isEmpty(commentBean.getAudioUrl())) {
            playBtn.setVisibility(GONE);
        } else {
            playBtn.setVisibility(VISIBLE);
            // Duration is in milliseconds and is shown in whole seconds, at least 1: 500 shows 1″
            // and 12500 shows 12″.
            playBtn.setText(String.format("%d″", Math.max(1, commentBean.getDuration() / 1000)));
            playBtn.setSelected(commentBean.isPlaying());
        }
        if (functionPanel != null) {
            functionPanel.setVisibility(commentBean.isShowPanel() ? VISIBLE : GONE);
            // The delete button is shown only on the signed-in user's own comments, and it is only
            // touched when the layout has a function panel.
            deleteBtn.setVisibility(isMine(commentBean) ? VISIBLE : GONE);
        }
        setChildComments();
    }

    /**
     * 回复列表：每条显示“昵称：内容”，点击即回复
     */
    private void setChildComments() {
        if (childLayout == null) {
            return;
        }
        // Reply rows are rebuilt on every bind, since the view may have been bound to another
        // comment before.
        childLayout.removeAllViews();
        List<CommentBean> childList = commentBean.getChildList();
        int childCount = childList == null ? 0 : childList.size();
        for (int i = 0; i < childCount; i++) {
            CommentBean child = childList.get(i);
            // Each reply is marked as a child and given its parent's position and its own index
            // before a tap can hand it to the controller.
            child.setParent(false);
            child.setParentPosition(commentBean.getPosition());
            child.setPosition(i);
            TextView childTv = new TextView(getContext());
            String name = child.getAuthor() != null ? child.getAuthor().getNickname() : "";
            String content = TextUtils.isEmpty(child.getContent()) ? "[语音]" : child.getContent();
            childTv.setText(name + "：" + content);
            childTv.setTextColor(contentTv.getCurrentTextColor());
            childTv.setOnClickListener(v -> {
                if (commentFunctionController != null) {
                    commentFunctionController.replay(child);
                }
            });
            childLayout.addView(childTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        childLayout.setVisibility(childCount > 0 ? VISIBLE : GONE);
        if (moreReplayTv != null) {
            // Shows how many replies are not loaded yet; for example, replayCount 5 with 2 shown
            // reads 展开3条回复. The text is set even when the link is hidden.
            long more = commentBean.getReplayCount() - childCount;
            moreReplayTv.setVisibility(more > 0 ? VISIBLE : GONE);
            moreReplayTv.setText("展开" + more + "条回复");
        }
    }

    private boolean isMine(CommentBean bean) {
        // Compares the signed-in user's display id with the author's; when nobody is signed in or
        // there is no author, the comment is not counted as mine.
        return CurrentData.isLogin() && bean.getAuthor() != null
                && CurrentData.getDefault().getDisplayId().equals(bean.getAuthor().getDisplayId());
    }

    /**
     * 获取全部回复
     */
    private void requestReplays() {
        // Kept in a local variable so the response updates the comment that made the request, even
        // if the view has been bound to another comment by then.
        final CommentBean parent = commentBean;
        GetCommentReplayListTask task = new GetCommentReplayListTask();
        task.addParams("contentId", String.valueOf(parent.getContentId()));
        task.addParams("businessId", "60000");
        task.addParams("commentId", String.valueOf(parent.getCommentId()));
        task.addParams("page", "1");
        // Requests the first page with at least 20 items, or replayCount if that is larger, so one
        // page can hold all replies; 35 replies request 35.
        task.addParams("limit", String.valueOf(Math.max(20, parent.getReplayCount())));
        task.setListener(new BasicInternalTask.DefaultResponseListener<ResponseDataBean<CommentBean>>() {
            @Override
            public void onSuccess(ResponseDataBean<CommentBean> data) {
                if (data == null || data.getList() == null) {
                    return;
                }
                parent.setChildList(new ArrayList<>(data.getList()));
                // replayCount is raised to at least the loaded size, so the more-replies count
                // computed next is never negative.
                parent.setReplayCount(Math.max(parent.getReplayCount(), data.getList().size()));
                // Redraws only when this row still shows that comment; otherwise the data stays in
                // the bean until the comment is bound again.
                if (parent == commentBean) {
                    setChildComments();
                }
            }
        });
        HttpClient.getInstance().startRequest(task);
    }

    protected void goPersonalCenter() {
        if (commentBean == null || commentBean.getAuthor() == null) {
            return;
        }
        Intent intent = new Intent(getContext(), PersonalCenterActivity.class);
        intent.putExtra("user", commentBean.getAuthor());
        getContext().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Every action needs both a bound comment and a controller; until both are set, clicks do
        // nothing.
        if (commentFunctionController == null || commentBean == null) {
            return;
        }
        int id = v.getId();
        if (v == this) {
            commentFunctionController.showOrClosePanel(commentBean);
        } else if (id == R.id.user_avatar_iv) {
            goPersonalCenter();
        } else if (id == R.id.tv_praise) {
            commentFunctionController.praiseOrCut(commentBean);
        } else if (id == R.id.btn_play) {
            commentFunctionController.playOrStop(commentBean);
        } else if (id == R.id.btn_replay) {
            commentFunctionController.replay(commentBean);
            // Reply, copy and report toggle the panel again after their action, while delete does
            // not toggle it.
            commentFunctionController.showOrClosePanel(commentBean);
        } else if (id == R.id.btn_copy) {
            commentFunctionController.copy(commentBean.getContent());
            commentFunctionController.showOrClosePanel(commentBean);
        } else if (id == R.id.btn_report) {
            commentFunctionController.report(commentBean);
            commentFunctionController.showOrClosePanel(commentBean);
        } else if (id == R.id.btn_delete) {
            commentFunctionController.delete(commentBean);
        } else if (id == R.id.tv_more_replay) {
            requestReplays();
        }
    }
}
