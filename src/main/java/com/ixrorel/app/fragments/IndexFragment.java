/*
 * Shows one category's works as a vertical list that snaps page by page, and keeps that list in
 * step with a player owned by the hosting activity. Lists are fetched page by page through
 * DataCenter, with the request chosen by the category's sort type, and results fill the adapter;
 * when this fragment is the selected page they are also handed to the host. Swipes reported by the
 * scroll listener tell the host which item to play, and the host reports back through PlayCallback
 * with item changes, progress and play state, which are routed to the row view on screen. The
 * fields playPosition, showingView and isSelectedPage are shared by both directions and decide
 * which calls reach the host. It is registered with EventBus from onCreate to onDestroy to react
 * to login and follow changes.
 */
package com.ixrorel.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;

import com.ixrorel.app.R;
import com.ixrorel.app.activities.comment.CommentListActivity;
import com.ixrorel.app.adapter.IndexContentAdapter;
import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.bean.CreakSortBean;
import com.ixrorel.app.bean.event.LoginEventBean;
import com.ixrorel.app.dao.DataCenter;
import com.ixrorel.app.library.ControllerProtocol;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.library.bean.event.FollowEventBean;
import com.ixrorel.app.listener.IndexPageActionListener;
import com.ixrorel.app.listener.PlayCallback;
import com.ixrorel.app.listener.impl.index.IndexContentScrollListener;
import com.ixrorel.app.network.GetGodCommentTask;
import com.ixrorel.app.view.IndexContentView;
import com.ixrorel.app.view.IndexRefreshLayout;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.ui.BasicFragment;
import com.ixrorel.basic.view.UIToast;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IndexFragment extends BasicFragment implements PlayCallback {

    /**
     * The category bean is read back in onCreate under the same key; without it requestCreaks does
     * nothing.
     */
    public static IndexFragment newInstance(CreakSortBean bean, int position) {
        IndexFragment fragment = new IndexFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("creak_sort", bean);
        bundle.putInt("sort", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    // 下拉刷新控件
    protected IndexRefreshLayout refreshLayout;
    // 内容列表的控件
    private RecyclerView recyclerView;
    // 管理内容列表布局
    private LinearLayoutManager mLayoutManager;
    // 内容列表的适配器
    private IndexContentAdapter indexAdapter;
    // 列表快速定位帮助类
    private SnapHelper mSnapHelper = new PagerSnapHelper();
    // 当前播放的作品位置
    private int playPosition = 0;


    /**
     * Category shown by this page; its sort type picks the request in requestCreaks.
     */
    private CreakSortBean mBean;
    /**
     * Last page number requested. It is reset to 0 on refresh and pre-incremented before each
     * request, so a refresh asks for page 1.
     */
    private int requestPage = 0;
    /**
     * True while this fragment is the visible page. Only then are fetched lists passed to the host
     * and god-comment answers applied.
     */
    private boolean isSelectedPage = false;
    /**
     * Mirrors the host's play state from onPlayStatusChanged, so a swipe does not send play(true)
     * while already playing.
     */
    private boolean isPlaying = false;

    private IndexPageActionListener indexListener;

    /**
     * Row view currently on screen. It receives resume and pause, progress, danmu, god comments
     * and comment counts.
     */
    private IndexContentView showingView;

    private static final int REQUEST_COMMENT = 1;

    private DataCenter dataCenter = DataCenter.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            mBean = getArguments().getParcelable("creak_sort");
        }
    }

    @Override
    public int onCreateView() {
        return R.layout.fragment_index;
    }

    @Override
    protected void onFindView() {
        refreshLayout = rootView.findViewById(R.id.index_refresh_layout);
        recyclerView = rootView.findViewById(R.id.creak_list_view);
    }

    @Override
    protected void onInitView() {
        // Casts the hosting activity to ControllerProtocol, so a host that does not implement it
        // fails here with a ClassCastException.
        indexAdapter = new IndexContentAdapter((ControllerProtocol) getActivity());
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(indexAdapter);
        // PagerSnapHelper settles each fling on a single item, so one work fills the page at a
        // time.
        mSnapHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onSetListener() {
        // Runs when a swipe settles: the old row is paused and the new one resumed, with false
        // marking a page change rather than a lifecycle change.
        IndexContentScrollListener.PageChangeListener listener = (targetItem, playPosition, canPlay) -> {
            if (showingView != null) {
                showingView.onPause(false);
            }
            showingView = (IndexContentView) targetItem;
            showingView.onResume(false);

            // Play is requested only when the snap allows it and the target differs from the
            // stored position, so settling back on the same row does not restart it. play(true) is
            // sent only if playback is currently stopped.
            if (canPlay && indexListener != null && this.playPosition != playPosition) {
                this.playPosition = playPosition;
                indexListener.play(playPosition);
                if (!isPlaying) {
                    indexListener.play(true);
                }
            }
            if(playPosition < this.playPosition) {
                MobclickAgent.onEvent(getContext(), "event_play_creak_changed", "上一个");
            }
            if (playPosition > this.playPosition) {
                MobclickAgent.onEvent(getContext(), "event_play_creak_changed", "下一个");
            }
        };
        recyclerView.addOnScrollListener(new IndexContentScrollListener(mSnapHelper, mLayoutManager, listener));
        // 下拉刷新控件滑动进度监听
        refreshLayout.setProgressListener((currProgress, fraction) -> {
            if (indexListener != null) {
                indexListener.onRefreshProgressChanged(currProgress, fraction);
            }
        });
        // 下拉刷新监听
        refreshLayout.setOnRefreshListener(() -> {
            if (indexListener != null) {
                indexListener.onRefreshStart();
            }
            // A pull-to-refresh resets the paging and reloads from page 1.
            requestCreaks(true);
        });
        // 列表子项的点击事件
        indexAdapter.setOnItemClickListener(recyclerView, (view, position) -> {
            if (indexListener == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.author_avatar_iv:
                    goPersonalCenter(position);
                    break;
                case R.id.btn_comment:
                    goComment((CreakBean) indexAdapter.getItem(position));
                    break;
                default:
                    // A tap anywhere else on the row toggles play and pause by negating the host's
                    // play-when-ready state.
                    indexListener.play(!indexListener.getPlayWhenReady());
                    break;
            }
        });
        // 列表加载更多监听
        indexAdapter.setLoadingListener(() -> requestCreaks(false));
        // The host must implement IndexPageActionListener. The lambdas above read indexListener
        // when they fire and check it for null, so setting it last is enough.
        if (!(context instanceof IndexPageActionListener)) {
            throw new RuntimeException(context.toString() + " must implement IndexPageActionListener");
        }
        indexListener = (IndexPageActionListener) context;
    }



    @Override
    protected void onRequestData() {
        // The first load is treated as a refresh, starting at page 1.
        requestCreaks(true);
    }

    @Override
    protected Class getViewModelClass() {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (showingView != null) {
            // true marks a lifecycle resume, as opposed to the false sent when a swipe changes
            // page.
            showingView.onResume(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (showingView != null) {
            showingView.onPause(true);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cleared so that callbacks arriving after destruction skip all host calls.
        indexListener = null;
        super.onDestroy();
    }

    @Override
    public void onPageSelected(boolean isSelected) {
        // Repeated notifications with the same state are ignored.
        if (this.isSelectedPage == isSelected) {
            return;
        }
        this.isSelectedPage = isSelected;
        if (this.isSelectedPage) {
            if (indexListener != null) {
                // On becoming selected, the whole current list is handed to the host as a refresh
                // and play resumes at the remembered position, so returning to this tab continues
                // the same work.
                indexListener.addCreaks(true, indexAdapter.getItems());
                indexListener.play(playPosition);
                indexListener.play(true);
            }

        } else {
            if (showingView != null) {
                // On deselection only the row view is paused; the player itself is left to the
                // host.
                showingView.onPause(false);
            }
        }
    }

    @Override
    public void onPlayItemChanged(int playPosition) {
        // Called when the host moves to another item. It stamps the item's start time, fetches its
        // god comment and scrolls the list if needed. Example: the host at item 3 moves to 4, the
        // list scrolls to 4 and playPosition becomes 4. When the scroll listener then reports 4,
        // the positions match, so no second play is sent.
        CreakBean bean = indexAdapter.getItem(playPosition);
        if (bean != null) {
            ((CreakBean) indexAdapter.getItem(playPosition)).setPlayStartTime(System.currentTimeMillis());
            getGodComment(bean);
        }
        if (this.playPosition != playPosition) {
            scrollToPosition(playPosition);
            this.playPosition = playPosition;
        }
    }

    @Override
    public void onPlayProgressChanged(long currProgress) {
        if (showingView == null) {
            // This is resolved lazily from the layout. It stays null while that row is not laid
            // out, and the update is then skipped. Once found it is set going as a swiped-to page.
            showingView = (IndexContentView) mLayoutManager.findViewByPosition(playPosition);
            if (showingView != null) {
                showingView.onResume(false);
            }
        }
        // 设置播放进度
        if (showingView != null) {
            showingView.setProgressChanged(currProgress);
        }
    }

    @Override
    public void onRemoveCreak(int position) {
        // Removes the entry by index and rebinds the whole list; playPosition is not changed here.
        indexAdapter.getItems().remove(position);
        indexAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSendComment(CommentBean bean) {
        if (showingView != null) {
            showingView.sendDanmu(bean);
        }
    }

    @Override
    public void onPlayGodComment() {
        if (showingView != null) {
            showingView.showGodCommentWidget(true);
        }
    }

    @Override
    public void onPlayStatusChanged(boolean isPlaying,boolean isUser) {
        this.isPlaying = isPlaying;
        if (showingView != null) {
            showingView.setPlayStatus(isPlaying,isUser);
        }
    }

    @Override
    public CreakBean getCurrentCreak() {
        // The bounds check returns null for an empty list or a position past its end.
        if(playPosition >=0 && playPosition < indexAdapter.getItemCount())
            return indexAdapter.getItem(playPosition);
        return null;
    }

    /**
     * 滚动到指定位置
     */
    private void scrollToPosition(int targetPosition) {
        // Layout positions of the first and last attached rows give the range now on screen.
        int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

        // Targets outside that range use smoothScrollToPosition. A target inside it is scrolled by
        // its row's top offset so it lands at the top. Example: rows 5 and 6 attached with target
        // 6 gives child index 1, and the list scrolls by that child's top.
        if (targetPosition < firstItem) {
            recyclerView.smoothScrollToPosition(targetPosition);
        } else if (targetPosition <= lastItem) {
            int movePosition = targetPosition - firstItem;
            if (movePosition >= 0 && movePosition < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(movePosition).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {
            recyclerView.smoothScrollToPosition(targetPosition);
        }
    }

    private void requestCreaks(boolean isRefresh) {
        if (mBean == null)
            return;
        if (isRefresh) {
            // Reset so the pre-increment below asks for page 1.
            requestPage = 0;
        }
        // Sort types 0 to 3 each have a request. Any other value requests nothing and leaves
        // requestPage unchanged, since the increment happens inside each case.
        switch (mBean.getSortType()) {
            // 分类作品
            case 0:
                dataCenter.getCreaks4Sort(isRefresh, mBean.getId(), ++requestPage, getRequestListener());
                break;
            // 推荐作品
            case 1:
                dataCenter.getCreaks4Recommend(isRefresh, ++requestPage, getRequestListener());
                break;
            // 关注作品
            case 2:
                dataCenter.getCreaks4Follow(isRefresh, ++requestPage, getRequestListener());
                break;
            // 排行作品
            case 3:
                dataCenter.getCreaks4Ranking(isRefresh, ++requestPage, getRequestListener());
                break;
        }
    }

    private BasicInternalTask.ResponseListener<ResponseDataBean<CreakBean>> getRequestListener() {
        return new BasicInternalTask.ResponseListener<ResponseDataBean<CreakBean>>() {
            // Set in onComplete and read in onSuccess and onFailure, so the code needs onComplete
            // to run first; otherwise it stays false and results are treated as a load-more.
            private boolean isRefresh;

            @Override
            public void onComplete(boolean refresh) {
                this.isRefresh = refresh;
                if (refresh) {
                    // The old list is cleared only once a refresh answer has arrived, so it stays
                    // visible while the request is in flight.
                    indexAdapter.clear();
                }
                refreshLayout.setRefreshing(false);
                if (refresh && indexListener != null) {
                    indexListener.onRefreshEnd();
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<CreakBean> result) {
                requestSuccess(result, isRefresh);
                // Loading more stays enabled only while the server reports further pages.
                indexAdapter.setCanLoading(result.haveMore());
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // Any failure stops loading more. Only refresh failures reach requestFail and show
                // a message.
                indexAdapter.setCanLoading(false);
                if (isRefresh) {
                    requestFail(message);
                }
            }
        };
    }

    protected void requestSuccess(ResponseDataBean<CreakBean> result, boolean isRefresh) {
        // A refresh that returns no list on the selected page tells the host to clear its list.
        // The adapter was already cleared in onComplete.
        if (result.getList() == null && isSelectedPage && isRefresh) {
            if (indexListener != null) {
                indexListener.addCreaks(true, null);
            }
            return;
        }
        indexAdapter.addAll(result.getList());
        indexAdapter.notifyDataSetChanged();
        // The host receives the list only when this page is selected. A refresh also restarts play
        // from the first work.
        if (isSelectedPage && indexListener != null) {
            indexListener.addCreaks(isRefresh, result.getList());
            if (isRefresh) {
                playPosition = 0;
                indexListener.play(playPosition);
            }
        }
    }

    protected void requestFail(String message) {
        if (isSelectedPage && indexListener != null) {
            indexListener.addCreaks(true, null);
        }
        // The message is shown whether or not this page is selected.
        UIToast.show(context, message);
    }

    /**
     * 请求神评论
     */
    private void getGodComment(CreakBean creakBean) {
        GetGodCommentTask task = new GetGodCommentTask(creakBean.getId(), 2000L);
        task.setListener(new BasicInternalTask.DefaultResponseListener<CommentBean>() {
            @Override
            public void onSuccess(CommentBean result) {
                // 只用于请求它的作品：答复回来前已切到别的作品或分类时丢弃
                if (!isSelectedPage || creakBean != getCurrentCreak()) {
                    return;
                }
                if (indexListener != null) {
                    indexListener.setNBComment(result);
                }
                if (showingView != null) {
                    showingView.setGodComment(result);
                }

            }
        });

        // The request handle is kept in compositeDisposable, inherited from BasicFragment.
        compositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

    /**
     * 进入个人中心
     */
    private void goPersonalCenter(int position) {
        CreakBean bean = indexAdapter.getItem(position);
        if (bean == null) {
            return;
        }
        // Only the avatar and display id are copied from the work into the UserBean passed to the
        // host.
        UserBean userBean = new UserBean();
        userBean.setAvatar(bean.getUserAvatar());
        userBean.setDisplayId(bean.getUid());
        if (indexListener != null) {
            indexListener.goPersonalCenter(userBean);
        }
    }

    /**
     * 进入评论详情
     */
    private void goComment(CreakBean bean) {
        MobclickAgent.onEvent(getContext().getApplicationContext(), "comment_event", "首页点击评论按钮");
        Intent intent = new Intent(getContext(), CommentListActivity.class);
        intent.putExtra("creakBean", bean);
        if (indexListener != null) {
            // The comment screen receives the current play state, and nothing is put for it when
            // there is no host.
            intent.putExtra("play_status", indexListener.getPlayWhenReady());
        }
        startActivityForResult(intent, REQUEST_COMMENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; any returned intent sets the comment count, with 0 when
        // "number" is missing.
        if (requestCode == REQUEST_COMMENT && data != null) {
            if (showingView != null)
                showingView.setCommentNumber(data.getIntExtra("number", 0));
        }
    }

    /**
     * 登录后刷新，作品显示登录用户的状态（赞、关注）；刷新从第一个作品播放，列表也回到第一个
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvnet(LoginEventBean loginEventBean) {
        // Logout events are ignored. On login the list scrolls back to the top and reloads as a
        // refresh.
        if (loginEventBean.isLogin()) {
            if (recyclerView.getChildCount() > 0) {
                scrollToPosition(0);
            }
            onRequestData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowRelationChanged(FollowEventBean event) {
        // Skips events that arrive before the adapter exists or while the list is empty.
        if (indexAdapter == null || indexAdapter.getItemCount() == 0)
            return;

        for (CreakBean creak : indexAdapter.getItems()) {
            // Every work by the same author gets the new relation, and the list is then rebound
            // once.
            if (event.getUid().equals(creak.getUid())) {
                creak.setFollowRelation(event.getFollowRelation());
            }
        }

        indexAdapter.notifyDataSetChanged();
    }

}
