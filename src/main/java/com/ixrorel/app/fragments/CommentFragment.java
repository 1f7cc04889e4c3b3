/*
 * Shows the comment list for one content item taken from the fragment arguments, above which a
 * header view shows the comment total and a pinned top comment. Comments are requested in pages of
 * 20 by page number. Pull-to-refresh goes back to page 1 and replaces the list, while load-more
 * appends the next page. Actions from the shared CommentFunctionController are written back into
 * the beans the adapter holds, found through the position fields each bean carries: a top-level
 * comment by its adapter position, a reply by its parent's position and its index in the parent's
 * child list. Choosing reply publishes the target comment through an activity-scoped view model,
 * and the host adds new comments or replies through the public add methods.
 */
package com.ixrorel.app.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.CommentListAdapter;
import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.controller.CommentFunctionController;
import com.ixrorel.app.network.GetCommentListTask;
import com.ixrorel.app.network.GetGodCommentTask;
import com.ixrorel.app.view.comment.CommentHeadView;
import com.ixrorel.app.viewmodel.ReplayCommentViewModel;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.ui.BasicFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表
 */
public class CommentFragment extends BasicFragment {

    /**
     * Content whose comments are listed, read from the "creakbean" argument in onInitView. Its id
     * goes with both the list request and the top-comment request, and nothing is requested while
     * it is null.
     */
    private CreakBean creakBean;

    private RecyclerView mRecyclerView;
    private CommentListAdapter mAdapter;
    private CommentFunctionController mCommentFunctionController;
    private ReplayCommentViewModel replayCommentViewModel;
    private CommentHeadView mCommentHeadView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * One-based page index sent as "page". Load-more bumps it before fetching; a
     * pull-to-refresh resets it to 1.
     */
    private int mPage = 1;

    /**
     * Returns no class; the reply view model is taken from the activity scope in onInitView
     * instead.
     */
    @Override
    protected Class getViewModelClass() {
        return null;
    }

    @Override
    public int onCreateView() {
        return R.layout.fragment_comment_layout;
    }

    @Override
    protected void onFindView() {
        mRecyclerView = rootView.findViewById(R.id.recyclerview);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
    }

    @Override
    protected void onInitView() {
        // The arguments must be set before the view is initialised, since getArguments() is
        // dereferenced here without a null check.
        creakBean = getArguments().getParcelable("creakbean");

        mCommentFunctionController = new CommentFunctionController(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The same controller instance goes to the adapter here and to the header view in
        // getGodComment, and its listener is set once in onSetListener.
        mAdapter = new CommentListAdapter(mCommentFunctionController);
        mRecyclerView.setAdapter(mAdapter);

        // The header is built in code at full width and content height and installed as the
        // adapter's head view. It holds the comment total and the top comment.
        mCommentHeadView = new CommentHeadView(getContext());
        mCommentHeadView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mAdapter.setHeadView(mCommentHeadView);

        // The view model is scoped to the activity, so anything else that asks the activity's
        // provider for ReplayCommentViewModel gets this same instance and sees the reply target
        // set in onReplayComment.
        replayCommentViewModel = ViewModelProviders.of(getActivity()).get(ReplayCommentViewModel.class);
    }

    @Override
    protected void onSetListener() {
        // 这里的这些监听是用户操作可以看到的效果

        mCommentFunctionController.setOnCommentFunctionListener(new CommentFunctionController.OnCommentFunctionListener() {
            // Copies the praise count and flag from the callback bean into the adapter's bean at
            // the same place: a top-level comment by getPosition, a reply by getParentPosition and
            // then getPosition within that parent's child list.
            @Override
            public void OnPraiseOrCut(CommentBean commentBean) {
                // 点赞 或者 取消 赞
                if (commentBean.isParent()) {
                    ((CommentBean) mAdapter.getItem(commentBean.getPosition())).setPraiseNumber(commentBean.getPraiseNumber());
                    ((CommentBean) mAdapter.getItem(commentBean.getPosition())).setHasPraise(commentBean.getHasPraise());
                } else {
                    ((CommentBean) ((CommentBean) mAdapter.getItem(commentBean.getParentPosition())).getChildList().get(commentBean.getPosition())).setPraiseNumber(commentBean.getPraiseNumber());
                    ((CommentBean) ((CommentBean) mAdapter.getItem(commentBean.getParentPosition())).getChildList().get(commentBean.getPosition())).setHasPraise(commentBean.getHasPraise());
                }
                mAdapter.notifyDataSetChanged();
            }

            // A top comment updates the header, while a top-level comment or a reply updates the
            // adapter's bean. The optional second bean goes through the same routing, so two
            // playback states can change in one call before a single full redraw.
            @Override
            public void onPlayOrStop(CommentBean commentBean, CommentBean cutCommentBean) {
                // 点击播放或者停止
                if (commentBean.isGod()) {   // 如果这个评论是顶部的评论
                    mCommentHeadView.setGodCommentBean(commentBean);
                } else if (commentBean.isParent()) {  // 如果是父评论
                    ((CommentBean) mAdapter.getItem(commentBean.getPosition())).setPlaying(commentBean.isPlaying());
                } else {
                    // 这里是子评论
                    ((CommentBean) ((CommentBean) mAdapter.getItem(commentBean.getParentPosition())).getChildList().get(commentBean.getPosition())).setPlaying(commentBean.isPlaying());
                }

                if (cutCommentBean != null) {
                    if (cutCommentBean.isGod()) {   // 如果这个评论是顶部的评论
                        mCommentHeadView.setGodCommentBean(cutCommentBean);
                    } else if (cutCommentBean.isParent()) {  // 如果是父评论
                        ((CommentBean) mAdapter.getItem(cutCommentBean.getPosition())).setPlaying(cutCommentBean.isPlaying());
                    } else {
                        // 这里是子评论
                        ((CommentBean) ((CommentBean) mAdapter.getItem(cutCommentBean.getParentPosition())).getChildList().get(cutCommentBean.getPosition())).setPlaying(cutCommentBean.isPlaying());
                    }
                }

                mAdapter.notifyDataSetChanged();
            }

            /**
             * 点击回复
             */
            @Override
            public void onReplayComment(CommentBean commentBean) {
                // The reply target is always a top-level comment. For a reply, the adapter's
                // parent bean is published instead of the reply itself.
                if (commentBean.isParent()) {
                    replayCommentViewModel.setLiveDataCommentBean(commentBean);
                } else {
                    replayCommentViewModel.setLiveDataCommentBean((CommentBean) mAdapter.getItem(commentBean.getParentPosition()));
                }
            }

            @Override
            public void onShowFunctionPanel(CommentBean commentBean , CommentBean commentBean1) {
            // Sets the panel flag on the first bean's item and, when a second bean is given, on
            // that one too. Any exception while locating the items is caught and ignored, and the
            // list is still redrawn afterwards.
            try {
                if (commentBean.isParent()) {
                    ((CommentBean) mAdapter.getItem(commentBean.getPosition())).setShowPanel(commentBean.isShowPanel());
                } else {
                    ((CommentBean) ((CommentBean) mAdapter.getItem(commentBean.getParentPosition())).getChildList().get(commentBean.getPosition())).setShowPanel(commentBean.isShowPanel());
                }

                if (commentBean1 != null) {
                    if (commentBean1.isParent()) {
                        ((CommentBean) mAdapter.getItem(commentBean1.getPosition())).setShowPanel(commentBean1.isShowPanel());
                    } else {
                        ((CommentBean) ((CommentBean) mAdapter.getItem(commentBean1.getParentPosition())).getChildList().get(commentBean1.getPosition())).setShowPanel(commentBean1.isShowPanel());
                    }
                }

            } catch ( Exception e){

            }
                mAdapter.notifyDataSetChanged();
            }

            /**
             * 删除评论
             */
            @Override
            public void onRemove(CommentBean commentBean) {
                // Removing a top-level comment lowers the header total by one; a total of 12 would
                // show 11. Removing a reply lowers its parent's reply count and drops it from the
                // child list, leaving the header total unchanged.
                if (commentBean.isParent()) {
                    mAdapter.remove(commentBean.getPosition());
                    mCommentHeadView.setSumNumber(mCommentHeadView.getSum() - 1);
                } else {
                    ((CommentBean) mAdapter.getItem(commentBean.getParentPosition())).setReplayCount(((CommentBean) mAdapter.getItem(commentBean.getParentPosition())).getReplayCount() - 1);
                    ((CommentBean) mAdapter.getItem(commentBean.getParentPosition())).getChildList().remove(commentBean.getPosition());
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        // Refresh restarts at page 1 and reloads the top comment as well. Passing true makes the
        // success handler clear the old items before adding the new page.
        refreshLayout.setOnRefreshListener(() -> {
            mPage = 1;
            getList(true);
            getGodComment();
        });

        // Load-more advances the page before fetching. With page 1 shown, the request asks for
        // page 2 and appends it.
        mAdapter.setLoadingListener(() -> {
            mPage++;
            getList(false);
        });
    }

    @Override
    protected void onRequestData() {
        // 获取评论
        if (null != creakBean) {
            // The first load asks for page 1 without clearing, so it appends to the still-empty
            // adapter.
            getList(false);
            getGodComment();
        }
    }

    /**
     * 添加一条评论数据
     */
    public void addComment(CommentBean commentBean) {
        // 添加到数据的第一个
        mAdapter.add(0, commentBean);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.scrollToPosition(0);
        // The header total goes up by one, and the empty view is checked again because this may be
        // the first comment.
        mCommentHeadView.setSumNumber(mCommentHeadView.getSum() + 1);
        checkHasEmpty();
    }

    /**
     * Inserts a reply at the top of the child list of the top-level comment at parentPosition,
     * creating the list if the parent has none. Neither the parent's reply count nor the header
     * total changes here.
     */
    public void addCommentChild(CommentBean commentBean, int parentPosition) {
        if (((CommentBean) mAdapter.getItem(parentPosition)).getChildList() != null) {
            ((CommentBean) mAdapter.getItem(parentPosition)).getChildList().add(0, commentBean);
        } else {
            List<CommentBean> list = new ArrayList<>();
            list.add(commentBean);
            ((CommentBean) mAdapter.getItem(parentPosition)).setChildList(list);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取评论的评论数量
     */
    public int getCommentNumber() {
        // Returns 0 while the header view does not exist yet, for example before onInitView has
        // run.
        if (null != mCommentHeadView) {
            return mCommentHeadView.getSumNumber();
        }
        return 0;
    }

    /**
     * 获取评论列表数据
     */
    private void getList(boolean isRefresh) {
        // The task is told whether this is a refresh. The listener receives the same flag back in
        // onComplete and keeps it in its own field for onSuccess.
        GetCommentListTask commentListTask = new GetCommentListTask(isRefresh);
        commentListTask.addParams("contentId", creakBean.getId());
        // A fixed business id and a page size of 20 go with every list request.
        commentListTask.addParams("businessId", "60000");
        commentListTask.addParams("page", String.valueOf(mPage));
        commentListTask.addParams("limit", "20");
        commentListTask.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<CommentBean>>() {

            boolean isRefresh;

            @Override
            public void onComplete(boolean isRefresh) {
                this.isRefresh = isRefresh;
                // Loading is switched off and the refresh spinner stopped on every completion.
                // onSuccess turns loading back on only when the response reports more pages.
                mAdapter.setCanLoading(false);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(ResponseDataBean<CommentBean> bean) {
                // A null response leaves the list and the empty view as they are.
                if (bean == null) {
                    return;
                }
                // On a refresh the old items are cleared first, so page 1 replaces the list
                // instead of being appended to it.
                if (isRefresh) {
                    mAdapter.clear();
                }
                // The header total comes from the server's total count, not from the number of
                // items loaded so far.
                mCommentHeadView.setSumNumber(bean.getTotal());
                mAdapter.addAll(bean.getList());
                mAdapter.notifyDataSetChanged();
                mAdapter.setCanLoading(bean.haveMore());
                checkHasEmpty();
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the loaded items stay, and only the empty view is updated.
                checkHasEmpty();
            }
        });
        // The returned disposable is added to compositeDisposable together with the other requests
        // started by this fragment.
        compositeDisposable.add(HttpClient.getInstance().startRequest(commentListTask));
    }

    /**
     * 获取顶部评论
     */
    private void getGodComment() {
        // The top comment is fetched separately by content id. On success the header shows it and
        // receives the shared controller.
        GetGodCommentTask godCommentTask = new GetGodCommentTask(creakBean.getId());

        godCommentTask.setListener(new BasicInternalTask.ResponseListener<CommentBean>() {
            @Override
            public void onSuccess(CommentBean commentBean) {
                if (null != mCommentHeadView) {
                    mCommentHeadView.setGodCommentBean(commentBean);
                    mCommentHeadView.setCommentFunctionController(mCommentFunctionController);
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
        compositeDisposable.add(HttpClient.getInstance().startRequest(godCommentTask));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any comment audio still playing when the screen is destroyed.
        mCommentFunctionController.release();
    }

    private void checkHasEmpty() {

        // The empty view is shown only when the adapter exists and holds no items. In every other
        // case, including a null adapter, it is hidden.
        if (mAdapter != null && mAdapter.size() <= 0) {
            rootView.findViewById(R.id.ll_empty_view).setVisibility(View.VISIBLE);
        }else{
            rootView.findViewById(R.id.ll_empty_view).setVisibility(View.GONE);
        }
    }

}
