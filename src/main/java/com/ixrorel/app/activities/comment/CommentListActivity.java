/*
 * Shows one creak from the "creakBean" intent extra with its comment list fragment and drives
 * playback through the bound PlayerService over the IPlayerServer interface. Once connected, the
 * service gets repeat mode 2 and a callback that sends progress and play state to the progress
 * view and the head view; the first play-state report triggers one play(initStatus) call. A
 * comment posted through the ReplayCommentViewModel becomes the reply target. CommentController
 * reports through the CommentProtocol methods: starting a comment pauses playback and remembers
 * the state, stopping resumes it, and a sent comment is inserted into the fragment. finish returns
 * the fragment's comment count as the "number" result.
 */
package com.ixrorel.app.activities.comment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import com.ixrorel.app.R;
import com.ixrorel.app.activities.user.LoginActivity;
import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.bean.SendCommentBean;
import com.ixrorel.app.controller.CommentController;
import com.ixrorel.app.fragments.CommentFragment;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.server.PlayerService;
import com.ixrorel.app.view.CommentControllPlayView;
import com.ixrorel.app.view.CommentCreakHeadView;
import com.ixrorel.app.view.InputSummerView;
import com.ixrorel.app.viewmodel.ReplayCommentViewModel;
import com.ixrorel.basic.utils.InputMethodUtil;
import com.ixrorel.basic.view.UIToast;
import com.ixrorel.ixrorel.IPlayerCallback;
import com.ixrorel.ixrorel.IPlayerServer;

/**
 * 功能：评论列表跳转
 */

public class CommentListActivity extends BaseWhiteActivity implements CommentController.CommentProtocol {

    /**
     * 初始播放状态
     */
    private boolean initStatus;

    /**
     * 输入框
     */
    private InputSummerView inputSummerView;

    /**
     * The creak shown on this screen; onInitData reports failure when the extra is missing.
     */
    private CreakBean creakBean;

    private CommentFragment mCommentFragment;

    private CommentCreakHeadView mSingleCreakPlayView;

    private CommentControllPlayView commentControllPlayView;

    private ConstraintLayout constraintLayoutRoot;

    private ReplayCommentViewModel replayCommentViewModel;

    /**
     * Stays null until the service connects; the callbacks call it without checking for null,
     * while the click handler, onCommentStart, onCommentStop and onDestroy check it first.
     */
    private IPlayerServer mService = null;

    /**
     * Becomes true on the first play-state callback so that the initial play call is made only
     * once.
     */
    private boolean hasinit;

    /**
     * Play state saved by onCommentStart so that onCommentStop resumes playback only if it was
     * playing before.
     */
    private boolean sendcommentAfter;

    private CommentController commentController;

    /**
     * The comment being replied to, set by the view model observer; null means a new comment goes
     * to the creak itself, and it is cleared after every send.
     */
    private CommentBean commentBeanCurrent;

    private IPlayerCallback callback = new IPlayerCallback.Stub() {

        @Override
        public void onPlayItemChanged(int count, int length) {

        }

        @Override
        public void onPlayProgressChanged(int index, long position) {
            commentControllPlayView.setProgress(position);
            mSingleCreakPlayView.setDuring(position);
        }

        @Override
        public void onPlayWhenReadyChanged(int i, boolean isPlaying, boolean isLooping) {
            mSingleCreakPlayView.setPlayState(isPlaying);
            commentControllPlayView.setPlayState(isPlaying);
            // Later callbacks only update the two views.
            if (hasinit)
                return;
            try {
                hasinit = true;
                // initStatus is always true by now, so the first report, for example a paused
                // state, is followed by play(true).
                mService.play(initStatus);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onPlayNBComment(int count) {
        }

        @Override
        public void onCreakRemoved(int index, int code) {

        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IPlayerServer.Stub.asInterface(service);
            try {
                // Repeat mode 2 applies while this screen is open; onDestroy sets it back to 0.
                mService.setRepeatMode(2);
                mService.addPlayerCallback(callback);
            } catch (RemoteException ignore) {
                ignore.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                mService.removePlayerCallback(callback);
            } catch (RemoteException ignore) {
                ignore.printStackTrace();
            }
            mService = null;
        }
    };

    @Override
    protected void onFindView() {
        inputSummerView = findViewById(R.id.inputview);
        mSingleCreakPlayView = findViewById(R.id.single_creak_play);
        commentControllPlayView = findViewById(R.id.play_progress);
        constraintLayoutRoot = findViewById(R.id.layout_constraint);
    }

    @Override
    protected boolean onInitData() {
        creakBean = getIntent().getParcelableExtra("creakBean");
        initStatus = getIntent().getBooleanExtra("play_status", true);
        Intent intent = new Intent(context, PlayerService.class);
        // The bind is requested before the creak is checked, so it happens even when this method
        // returns false.
        bindService(intent, mConnection, BIND_AUTO_CREATE);

        // Whatever the extra says, playback is started as playing.
        if (!initStatus)// 播放状态一直为true
            initStatus = true;

        return creakBean != null;
    }

    @Override
    protected void onInitView() {

        // The head view is registered as a lifecycle observer so it receives this screen's
        // lifecycle events.
        getLifecycle().addObserver(mSingleCreakPlayView);

        commentController = new CommentController(constraintLayoutRoot, CommentListActivity.this, this);

        inputSummerView.setActionListener(commentController, this);
        mSingleCreakPlayView.setCreakBean(creakBean);

        // A recreated screen keeps the fragment restored in the container.
        mCommentFragment = (CommentFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (mCommentFragment == null) {
            mCommentFragment = new CommentFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("creakbean", creakBean);
            mCommentFragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction().add(R.id.content, mCommentFragment).commit();
        }


        replayCommentViewModel = ViewModelProviders.of(this).get(ReplayCommentViewModel.class);
        // The total for the progress view comes from the creak's duration, and both views show a
        // paused state until the service reports.
        commentControllPlayView.setSumProgress(creakBean.getDuration());
        mSingleCreakPlayView.setPlayState(false);
        commentControllPlayView.setPlayState(false);
    }

    @Override
    protected void onSetListener() {

        replayCommentViewModel.getLiveDataCommentBean().observe(this, new Observer<CommentBean>() {
            @Override
            public void onChanged(@Nullable CommentBean commentBean) {
                if (commentBean != null) {
                    // A null value is ignored, so the previous reply target stays selected.
                    inputSummerView.setHideText("回复给：" + commentBean.getAuthor().getNickname());
                    commentBeanCurrent = commentBean;
                }
            }
        });

        constraintLayoutRoot.setOnClickListener(view -> new InputMethodUtil().hideSoftInput(constraintLayoutRoot));
        commentControllPlayView.setOnClickListener(v -> {
            if (mService == null)
                return;
            try {
                // Toggles playback by reading the current playWhenReady and sending the opposite.
                mService.play(!mService.getPlayWhenReady());
            } catch (RemoteException e) {
                e.printStackTrace();

            }
        });
    }

    @Override
    protected void onDestroy() {
        // If the service never connected, the remote calls are skipped but the unbind below still
        // runs.
        if (mService != null)
        try {
            mService.setRepeatMode(0);
            mService.removePlayerCallback(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        unbindService(mConnection);
        if (commentController != null)
            commentController.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_comment_list;
    }

    @Override
    protected void onRequestData() {

    }

    /**
     * @return 返回当前评论对象
     */
    @Override
    public SendCommentBean getSendCommentBean() {

        // A selected comment is the reply target; without one the comment is built from the creak.
        if (commentBeanCurrent != null)
            return SendCommentBean.getBeanFromComment(commentBeanCurrent);
        else
            return SendCommentBean.getBeanFromCreakBean(creakBean);
    }

    /**
     * 开始进行评论
     */
    @Override
    public void onCommentStart() {
        if (mService == null)
            return;
        try {
            // Example: while playing, this stores true and pauses, and onCommentStop then resumes;
            // while paused it stores false and playback stays paused.
            sendcommentAfter = mService.getPlayWhenReady();
            mService.play(false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束评论
     */
    @Override
    public void onCommentStop() {
        try {
            if (sendcommentAfter && mService != null)
                mService.play(true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送评论返回  添加评论 到 评论列表
     *
     * @param status
     * @param commentBean
     */
    @Override
    public void onSendComment(boolean status, CommentBean commentBean) {
        if (status && commentBean != null) {
            // The author of the returned comment is set to the current user before it is shown.
            commentBean.setAuthor(CurrentData.getDefault());
            // With no reply target the comment is added at the top level; otherwise it is added as
            // a child at the target's position.
            if (mCommentFragment != null && commentBeanCurrent == null) {
                mCommentFragment.addComment(commentBean);
            } else {
                mCommentFragment.addCommentChild(commentBean, commentBeanCurrent.getPosition());
            }
            UIToast.show(context, "评论成功");
        } else
            UIToast.show(context, "评论失败");
        // Success and failure both reset the input hint and clear the reply target.
        inputSummerView.setDefaultText();
        commentBeanCurrent = null;
    }

    /**
     * @return 判断是否登录
     */
    @Override
    public boolean isLogin(boolean status) {
        boolean islogin = CurrentData.isLogin();
        // The login screen opens, sliding in from the bottom, only when the caller passes true and
        // no user is logged in; the login state is returned either way.
        if (!islogin && status) {
            startActivity(new Intent(context, LoginActivity.class));
            overridePendingTransition(R.anim.in_from_bottom, 0);
        }
        return islogin;
    }


    @Override
    public void finish() {
        Intent intent = new Intent();
        // The caller receives the fragment's current comment count under "number".
        intent.putExtra("number", mCommentFragment.getCommentNumber());
        setResult(RESULT_OK, intent);
        super.finish();
    }

}
