/*
 * Shows a 3-column grid of a user's works, or of their liked works for any other type, with
 * pull-to-refresh and load-more paging. newInstance stores the user and type as arguments, and
 * onCreate reads them, falls back to the current user, and computes isSelf. For the viewer's own
 * works, onInitView places the pending publish entries from PublishDataCenter ahead of the loaded
 * works. requestMineCreaks picks the task by type and advances the page counter, which the click
 * handler sends to SinglePlayActivity together with the loaded list. EventBus events for publish
 * progress and follow changes, received from onCreate to onDestroy, redraw the adapter.
 */
package com.ixrorel.app.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrorel.app.R;
import com.ixrorel.app.activities.SinglePlayActivity;
import com.ixrorel.app.adapter.MineCreaksAdapter;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.bean.event.PublishEventBean;
import com.ixrorel.app.dao.PublishDataCenter;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.library.bean.event.FollowEventBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.app.network.user.GetUserCreaksTask;
import com.ixrorel.app.network.user.GetUserLoveCreaksTask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.basic.recycler.GridSpacesDecoration;
import com.ixrorel.basic.ui.BasicFragment;
import com.ixrorel.basic.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 作品界面
 */

public class PersonalCreaksFragment extends BasicFragment {

    protected SwipeRefreshLayout refreshLayout;
    private RecyclerView mListView;
    protected MineCreaksAdapter mAdapter;
    protected View emptyView;


    /**
     * Handed to the adapter in onInitView. The click handler sends it whole to SinglePlayActivity
     * and finds the tapped item's index in it.
     */
    private ArrayList<CreakBean> creakBeans = new ArrayList<>();

    /**
     * 用户信息
     */
    private UserBean userBean;

    /**
     * 当前页面
     */
    protected int page = 0;


    /**
     * 用户作品
     */
    private static final int TYPE_USER_CREAK = 0x00;

    /**
     * 0 requests the user's own works; any other value requests their liked works.
     */
    protected int type;

    /**
     * True when the shown user's display id equals the current user's.
     */
    private boolean isSelf;

    /**
     * Packs the user under "user_bean" and the type under "type", which onCreate unpacks.
     */
    public static PersonalCreaksFragment newInstance(UserBean userBean, int type) {
        PersonalCreaksFragment personalCreaksFragment = new PersonalCreaksFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_bean", userBean);
        bundle.putInt("type", type);
        personalCreaksFragment.setArguments(bundle);
        return personalCreaksFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userBean = getArguments().getParcelable("user_bean");
            type = getArguments().getInt("type");
        }
        // With no arguments or no user, the current user is shown, which makes isSelf true.
        if (userBean == null) {
            userBean = CurrentData.getDefault();
        }
        isSelf = userBean.getDisplayId().equals(CurrentData.getDefault().getDisplayId());
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onFindView() {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        mListView = rootView.findViewById(R.id.list_view);
        emptyView = rootView.findViewById(R.id.list_empty_view);
    }

    @Override
    protected void onInitView() {
        refreshLayout.setColorSchemeColors(Color.BLACK, Color.BLUE, Color.RED);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The position just past the last item (the row after the data) spans all 3
                // columns; every other item takes one column.
                if (position == mAdapter.size()) {
                    return 3;
                }
                return 1;
            }
        });
        mListView.setLayoutManager(layoutManager);
        // 3 columns with a 3dp gap converted to pixels.
        mListView.addItemDecoration(new GridSpacesDecoration(3, (int) UIUtils.dip2px(context, 3), false));
        mAdapter = new MineCreaksAdapter();
        mAdapter.setItems(creakBeans);
        // One's own works start with the creaks being published and those that failed (a text's
        // creaks, OriginalCreakFragment, hold none).
        if (isSelf && type == TYPE_USER_CREAK && !(this instanceof OriginalCreakFragment)) {
            mAdapter.setPublishBeans(PublishDataCenter.getInstance(context).getAll());
        }
        mListView.setAdapter(mAdapter);
        mAdapter.setCanLoading(true);
    }

    @Override
    protected void onSetListener() {
        refreshLayout.setOnRefreshListener(() -> requestMineCreaks(true));
        // The adapter index is mapped back into creakBeans, so rows for pending publishes before
        // the works do not shift the position sent to the player screen.
        mAdapter.setOnItemClickListener(mListView, (view, i) -> {
            Intent intent = new Intent(context, SinglePlayActivity.class);
            intent.putExtra("creaks", creakBeans);
            intent.putExtra("position", creakBeans.indexOf(mAdapter.getItem(i))); // past the rows being published
            intent.putExtra("page", page);
            intent.putExtra("uid", userBean.getDisplayId());
            intent.putExtra("type", type);
            // Started from the activity with request code 2, so the result arrives at the activity
            // rather than this fragment.
            getActivity().startActivityForResult(intent, 2);
        });
        mAdapter.setLoadingListener(() -> requestMineCreaks(false));
    }

    @Override
    protected void onRequestData() {

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void update(PublishEventBean publishEventBean) {
        if (publishEventBean.isSuccess()) {
            mAdapter.notifyDataSetChanged();
        } else {
            // 更新进度
            mAdapter.notifyUploadChanged(publishEventBean.getId());
        }
    }

    /**********************************************
     **************** Http Method *****************
     **********************************************/
    /**
     * 请求作品
     */
    public void requestMineCreaks(final boolean isRefresh) {
        // Example: a refresh sends page=1 with limit 30, and each load-more after it sends the
        // next page.
        if (isRefresh) {
            page = 0;
        }
        FormTask<ResponseDataBean<CreakBean>> creaksTask = null;
        switch (type) {
            case TYPE_USER_CREAK:
                creaksTask = createUserCreaksTask(isRefresh);
                break;
            default:
                creaksTask = createLoveCreaksTask(isRefresh);
                break;
        }
        creaksTask.addParams("page", String.valueOf(++page));
        creaksTask.addParams("limit", "30");
        creaksTask.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<CreakBean>>() {
            // Set by onComplete and read by onSuccess. The spinner is stopped and the list cleared
            // only for a refresh.
            private boolean refresh;

            @Override
            public void onComplete(boolean isRefresh) {
                this.refresh = isRefresh;
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<CreakBean> responseDataBean) {
                if (refresh) {
                    mAdapter.clear();
                }
                mAdapter.addAll(responseDataBean.getList());
                mAdapter.notifyDataSetChanged();
                // Load-more follows the server's haveMore flag, and any success hides the empty
                // view.
                mAdapter.setCanLoading(responseDataBean.haveMore());
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(int ret, String msg) {
                mAdapter.setCanLoading(false);
                // The empty view appears only when a failure leaves the adapter with no items.
                if (mAdapter.size() == 0 && emptyView.getVisibility() != View.VISIBLE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        compositeDisposable.add(HttpClient.getInstance().startRequest(creaksTask));
    }

    private FormTask<ResponseDataBean<CreakBean>> createUserCreaksTask(boolean refresh) {
        return new GetUserCreaksTask(refresh, userBean.getDisplayId());
    }

    private FormTask<ResponseDataBean<CreakBean>> createLoveCreaksTask(boolean refresh) {
        return new GetUserLoveCreaksTask(refresh, userBean.getDisplayId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowRelationChanged(FollowEventBean followEventBean) {
        if (mAdapter == null || mAdapter.getItemCount() == 0) {
            return;
        }
        List<CreakBean> list = mAdapter.getItems();
        for (CreakBean item : list) {
            if (followEventBean.getUid().equals(item.getUid())) {
                item.setFollowRelation(followEventBean.getFollowRelation());
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected Class getViewModelClass() {
        // No view model is used.
        return null;
    }

    @Override
    public int onCreateView() {
        return R.layout.fragment_personal_creaks;
    }
}
