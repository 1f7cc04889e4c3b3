/*
 * Shows the user's blocked accounts in a vertical list and lets a tap on any row unblock that
 * account. getData sends a GetBlacksTask with the current page and a limit of 20, and appends the
 * returned users to mAdapter. A row tap hands its UserBean and position to removePerson, which
 * sends a SetUnBlackTask and drops the row once the server accepts it. Each request's disposable
 * goes into the inherited mCompositeDisposable.
 */
package com.ixrorel.app.activities.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.BlackListAdapter;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.network.GetBlacksTask;
import com.ixrorel.app.network.SetUnBlackTask;
import com.ixrorel.app.view.CommonTitleView;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.recycler.OnItemClickListener;
import com.ixrorel.basic.recycler.OnLoadingListener;

public class BlackListActivity extends BaseWhiteActivity implements CommonTitleView.OnTitleClickListener {

    private CommonTitleView mCommonTitleView;
    private RecyclerView mRecyclerView;
    private BlackListAdapter mAdapter;
    /**
     * Page number sent as the "page" parameter of every list request; it starts at 1.
     */
    private int page = 1;

    private ViewStub mEmptyVs;
    private View mEmptyView;


    @Override
    protected void onFindView() {
        mCommonTitleView = findViewById(R.id.titleview);
        mRecyclerView = findViewById(R.id.recyclerview);
        mEmptyVs = findViewById(R.id.empty_vs);
    }

    @Override
    protected void onInitView() {
        mAdapter = new BlackListAdapter(this);
        // Loading is turned off on the adapter before the load-more listener is attached in
        // onSetListener.
        mAdapter.setCanLoading(false);
        // With no item animator, the row removed in removePerson disappears without the default
        // remove animation.
        mRecyclerView.setItemAnimator(null);
        // 1 = vertical
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onSetListener() {
        mCommonTitleView.setOnTitleClickListener(this);

        mAdapter.setLoadingListener(new OnLoadingListener() {
            @Override
            public void onLoadMore() {
                // A load-more request is sent as a non-refresh request with whatever value page
                // holds.
                getData(false);
            }
        });
        // 点击移除
        mAdapter.setOnItemClickListener(mRecyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // getItem returns an Object, so it is cast here; the null check keeps removePerson
                // from running on a position with no item.
                UserBean bean = (UserBean) mAdapter.getItem(position);
                if (bean != null) {
                    removePerson(bean, position);
                }
            }
        });
    }

    @Override
    protected void onRequestData() {
        // The first fetch is sent as a refresh request.
        getData(true);
    }

    @Override
    protected boolean onInitData() {
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_black_list;
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Builds the list request from page and a fixed limit of 20. On success the returned users are
     * added to the adapter. Failure and completion leave the list as it is.
     */
    private void getData(boolean refresh) {
        GetBlacksTask getBlacksTask = new GetBlacksTask(refresh);
        getBlacksTask.addParams("page", String.valueOf(page));
        getBlacksTask.addParams("limit", "20");
        getBlacksTask.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<UserBean>>() {
            @Override
            public void onSuccess(ResponseDataBean<UserBean> data) {
                // The returned users are appended after any rows the adapter already holds, and
                // the whole list is then redrawn.
                mAdapter.addAll(data.getList());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String error) {

            }

            @Override
            public void onComplete(boolean canceled) {

            }
        });
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(getBlacksTask));
    }


    /**
     * Sends the user's display id as "displayBlackId". On success it removes the row at the
     * position captured when the user tapped it, not a position looked up again by user.
     */
    private void removePerson(UserBean bean, int position) {
        SetUnBlackTask unBlackTask = new SetUnBlackTask();
        unBlackTask.addParams("displayBlackId", bean.getDisplayId());
        unBlackTask.setListener(new BasicInternalTask.ResponseListener<Object>() {
            @Override
            public void onSuccess(Object data) {
                // The guard skips the removal if the captured position no longer holds an item by
                // the time the reply arrives.
                if (mAdapter.getItem(position) != null) {
                    mAdapter.remove(position);
                    // Only the removed row is reported to the RecyclerView, so the other rows keep
                    // their views.
                    mAdapter.notifyItemRemoved(position);
                }
            }

            @Override
            public void onFailure(int code, String error) {

            }

            @Override
            public void onComplete(boolean canceled) {

            }
        });
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(unBlackTask));
    }

}
