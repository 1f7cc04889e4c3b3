/*
 * Shows a vertical, one-item-per-page list of creaks that starts at a given position, and keeps it
 * in step with a player owned by the host activity. newInstance packs the starting list, position,
 * page, user id and type into arguments, and onCreate unpacks them before the views are built.
 * Scroll listeners tell the player which position to play. The player calls back through
 * PlayCallback to move the list and to update progress, play status, danmu and god comments on the
 * shown item view. playPosition is shared by both directions and is compared before each play or
 * scroll, so a change is not echoed back.
 */
package com.ixrorel.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

import com.ixrorel.app.R;
import com.ixrorel.app.activities.comment.CommentListActivity;
import com.ixrorel.app.adapter.IndexContentAdapter;
import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.library.ControllerProtocol;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.app.listener.PlayCallback;
import com.ixrorel.app.listener.PlayController;
import com.ixrorel.app.listener.impl.index.IndexContentScrollListener;
import com.ixrorel.app.network.GetGodCommentTask;
import com.ixrorel.app.network.user.GetUserCreaksTask;
import com.ixrorel.app.network.user.GetUserLoveCreaksTask;
import com.ixrorel.app.view.IndexContentView;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.ui.BasicFragment;

import java.util.ArrayList;
import java.util.List;

public class SinglePlayFragment extends BasicFragment
        implements PlayCallback {

    private RecyclerView recyclerView;

    private IndexContentAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * PagerSnapHelper stops each fling on a single item. The same instance is attached to the list
     * and later asked for the snapped view.
     */
    private SnapHelper mSnapHelper = new PagerSnapHelper();

    /**
     * Set only when the host activity implements PlayController, so every use except the click
     * toggle checks it for null.
     */
    private PlayController playCallback;
    private List<CreakBean> creakBeans;

    // 播放的位置
    private int playPosition = 0;
    /**
     * Last page already loaded. requestCreaks pre-increments it, so a passed page of 1 makes the
     * next request ask for page 2.
     */
    private int requestPage = 0;
    /**
     * 0 loads the user's own creaks and any other value loads loved creaks. A negative value also
     * turns off loading more.
     */
    private int mType;
    // 用户id
    private String uid;

    /**
     * Mirrors the last isReady reported by onPlayStatusChanged.
     */
    private boolean isPlaying = false;

    /**
     * The item view currently resumed. It is paused when another page becomes visible and is the
     * target of progress, status and comment updates.
     */
    private IndexContentView showingView;

    public static SinglePlayFragment
            newInstance(ArrayList<CreakBean> creaks, int position, int page, String uid, int type) {
        SinglePlayFragment fragment = new SinglePlayFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("creaks", creaks);
        args.putInt("position", position);
        args.putInt("page", page);
        args.putString("uid", uid);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: no items and position 0.
        if (getArguments() != null) {
            creakBeans = getArguments().getParcelableArrayList("creaks");
            playPosition = getArguments().getInt("position");
            requestPage = getArguments().getInt("page");
            uid = getArguments().getString("uid");
            mType = getArguments().getInt("type");
        }
    }

    @Override
    protected Class getViewModelClass() {
        return null;
    }

    @Override
    public int onCreateView() {
        return R.layout.fragment_single_play;
    }

    @Override
    protected void onFindView() {
        recyclerView = rootView.findViewById(R.id.creak_list_view);
    }

    @Override
    protected void onInitView() {
        // The host activity must implement ControllerProtocol, or this cast throws.
        mAdapter = new IndexContentAdapter((ControllerProtocol) getActivity());
        mAdapter.setItems(creakBeans);
        // For example, type -1 shows only the passed items with no load-more footer.
        mAdapter.setCanLoading(mType >= 0);

        mLayoutManager = new LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
        );
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setAdapter(mAdapter);

        mSnapHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onSetListener() {
        FragmentActivity activity = getActivity();
        if (activity instanceof PlayController) {
            playCallback = (PlayController) activity;
        }

        // Always pauses the previous view and resumes the new one. Playback switches only when the
        // listener reports lastView and the position differs, and it also starts playback if it
        // was paused.
        IndexContentScrollListener.PageChangeListener pageChangeListener = (itemView, position, lastView) -> {
            if (showingView != null) {
                showingView.onPause(false);
            }
            showingView = (IndexContentView) itemView;
            showingView.onResume(false);
            if (lastView && playCallback != null && playPosition != position) {
                playPosition = position;
                playCallback.play(position);
                if (!isPlaying) {
                    playCallback.play(true);
                }
            }
        };
        // 监听页面变化
        recyclerView.addOnScrollListener(new IndexContentScrollListener(mSnapHelper,
                mLayoutManager,
                pageChangeListener));

        // Switches playback after a finger drag settles. canChange is set only by DRAGGING, so
        // smooth scrolls started from code, such as scrollToPosition, never reach the play call
        // here.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private boolean canChange;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // 手指是否在屏幕上移动
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    canChange = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE                 // 空闲
                        && canChange) {                                             // 手指曾在屏幕上移动
                    canChange = false;
                    View snapView = mSnapHelper.findSnapView(mLayoutManager);
                    if (null == snapView)
                        return;
                    int position = mLayoutManager.getPosition(snapView);
                    if (playCallback != null && playPosition != position) {
                        playPosition = position;
                        playCallback.play(position);
                    }
                }
            }
        });

        // The avatar does nothing, the comment button opens the comment list, and any other view
        // toggles play and pause.
        mAdapter.setOnItemClickListener(recyclerView, (view, position) -> {
            switch (view.getId()) {
                case R.id.author_avatar_iv:
                    break;
                case R.id.btn_comment:
                    goComment(mAdapter.getItem(position));
                    break;
                default:
                    playCallback.play(!playCallback.getPlayWhenReady());
                    break;
            }
        });

        // Load-more requests the next page without clearing existing items.
        mAdapter.setLoadingListener(() -> requestCreaks(false));
    }

    /**
     * Starts the player at the initial position and jumps there without animation, so the list
     * opens on the item being played.
     */
    @Override
    protected void onRequestData() {
        if (playCallback != null) {
            playCallback.play(playPosition);
        }
        recyclerView.scrollToPosition(playPosition);
    }

    @Override
    public void onPageSelected(boolean selected) {

    }

    /**
     * Called when the player moves to another item. It stamps the item's start time, fetches its
     * god comment, and scrolls the list only if it is not already there. playPosition is set right
     * after starting the smooth scroll, so a page change reported for this position later does not
     * call play again.
     */
    @Override
    public void onPlayItemChanged(int position) {
        CreakBean creakBean = mAdapter.getItem(position);
        if (creakBean != null) {
            mAdapter.getItem(position).setPlayStartTime(System.currentTimeMillis());
            getGodComment(creakBean);
        }
        if (playPosition != position) {
            scrollToPosition(position);
            playPosition = position;
        }
    }

    @Override
    public void onPlayProgressChanged(long progress) {
        // Before any page change has set showingView, this falls back to the view laid out at
        // playPosition. If that view is not laid out, the progress is dropped.
        if (showingView == null) {
            showingView = (IndexContentView) mLayoutManager.findViewByPosition(playPosition);
        }
        if (showingView != null) {
            showingView.setProgressChanged(progress);
        }
    }

    @Override
    public void onRemoveCreak(int position) {
        // Items are removed by index from the adapter's list, and the host activity is closed once
        // the list is empty.
        mAdapter.getItems().remove(position);
        mAdapter.notifyDataSetChanged();
        System.out.println("走到我啦啦啦啦啦？" + position);
        if (mAdapter.getItemCount() == 0) {
            getActivity().finish();
        }
    }

    @Override
    public void onSendComment(CommentBean commentBean) {
        if (showingView != null) {
            showingView.sendDanmu(commentBean);
        }
    }

    @Override
    public void onPlayGodComment() {
        if (showingView != null) {
            showingView.showGodCommentWidget(true);
        }
    }

    @Override
    public void onPlayStatusChanged(boolean isReady, boolean isUser) {
        isPlaying = isReady;
        if (showingView != null) {
            showingView.setPlayStatus(isReady, isUser);
        }
    }

    @Override
    public CreakBean getCurrentCreak() {
        // Range check returns null when playPosition lies outside the adapter, for example after
        // items are removed.
        if (playPosition >= 0 && playPosition < mAdapter.getItemCount()) {
            return mAdapter.getItem(playPosition);
        }
        return null;
    }


    /**
     * A target above the first or below the last attached child uses smoothScrollToPosition. A
     * target among the attached children is scrolled by its top offset so it lines up at the top.
     * Example: children at positions 4 and 5 with target 5 gives moveLength 1, and if that child's
     * top is 1920 the list scrolls down by 1920.
     */
    private void scrollToPosition(int position) {
        int firstPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        if (position < firstPosition) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastPosition) {
            int moveLength = position - firstPosition;
            if (moveLength >= 0 && moveLength < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(moveLength).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * 请求列表数据
     */
    private void requestCreaks(boolean isRefresh) {
        // A refresh resets the counter so the request asks for page 1.
        if (isRefresh) {
            requestPage = 0;
        }
        FormTask<ResponseDataBean<CreakBean>> requestUserCreaksTask;
        if (mType == 0) {
            requestUserCreaksTask = createUserCreaksTask(isRefresh);
        } else {
            requestUserCreaksTask = createLoveCreaksTask(isRefresh);
        }
        requestUserCreaksTask.addParams("page", String.valueOf(++requestPage));
        requestUserCreaksTask.addParams("limit", "30");
        // onSuccess clears the adapter only if onComplete has already reported refresh, since the
        // field starts as false.
        requestUserCreaksTask.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<CreakBean>>() {

            private boolean refresh;

            @Override
            public void onComplete(boolean refresh) {
                this.refresh = refresh;
            }

            @Override
            public void onSuccess(ResponseDataBean<CreakBean> dataBean) {
                if (refresh) {
                    mAdapter.clear();
                }
                if (dataBean != null) {
                    // New items are forwarded to the player as well, so both lists keep matching
                    // indices.
                    mAdapter.addAll(dataBean.getList());
                    if (playCallback != null) {
                        playCallback.addCreaks(refresh, dataBean.getList());
                    }
                    mAdapter.setCanLoading(dataBean.haveMore());
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int i, String s) {
                // After a failure the load-more footer is turned off, so loading stops until it is
                // enabled again.
                mAdapter.setCanLoading(false);
            }
        });
        compositeDisposable.add(HttpClient.getInstance().startRequest(requestUserCreaksTask));
    }

    private FormTask<ResponseDataBean<CreakBean>> createUserCreaksTask(boolean refresh) {
        return new GetUserCreaksTask(refresh, uid);
    }

    private FormTask<ResponseDataBean<CreakBean>> createLoveCreaksTask(boolean refresh) {
        return new GetUserLoveCreaksTask(refresh, uid);
    }

    /**
     * 打开评论列表
     */
    private void goComment(CreakBean creakBean) {
        // Passes the creak and, when a player is attached, its play-when-ready flag under
        // "play_status".
        Intent intent = new Intent(getContext(), CommentListActivity.class);
        intent.putExtra("creakBean", creakBean);
        if (playCallback != null) {
            intent.putExtra("play_status", playCallback.getPlayWhenReady());
        }
        startActivity(intent);
    }

    private void getGodComment(CreakBean creakBean) {
        GetGodCommentTask task = new GetGodCommentTask(creakBean.getId(), 2 * 1000L);
        // A result that is still current goes to both the player and the shown item view.
        task.setListener(new BasicInternalTask.DefaultResponseListener<CommentBean>() {

            @Override
            public void onSuccess(CommentBean o) {
                // 只用于请求它的作品：答复回来前已切到别的作品时丢弃
                if (creakBean != getCurrentCreak()) {
                    return;
                }
                if (playCallback != null) {
                    playCallback.setNBComment(o);
                }
                if (showingView != null) {
                    showingView.setGodComment(o);
                }
            }
        });
        compositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }
}
