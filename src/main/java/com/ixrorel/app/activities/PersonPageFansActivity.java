/*
 * Lists a user's fans page by page and lets a logged-in viewer follow or unfollow each one.
 * requestUsers gets its task from createTask, so subclasses change what is listed, and adds the
 * user's display id, a page number and a page size; the adapter's loading listener asks for each
 * next page. A follow change disables the tapped button until the request completes, updates the
 * item's relation and posts a FollowEventBean so other screens can update.
 */
package com.ixrorel.app.activities;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.activities.user.LoginActivity;
import com.ixrorel.app.activities.user.PersonalCenterActivity;
import com.ixrorel.app.adapter.PersonPageUserAdapter;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.library.bean.event.FollowEventBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.app.network.user.GetFansTask;
import com.ixrorel.app.network.user.MakeFollowCutTask;
import com.ixrorel.app.network.user.MakeFollowTask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.view.UIToast;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人主页的粉丝列表（extra "userbean"），每一项可以关注、取消关注，点头像进入个人中心。
 */
public class PersonPageFansActivity extends BaseWhiteActivity {

    /**
     * Page size sent as "limit" with every request.
     */
    private static final int LIMIT = 20;

    protected UserBean userBean;
    private RecyclerView recyclerView;
    private TextView titleTv;
    private PersonPageUserAdapter adapter;
    /**
     * Number of the last page requested; it is incremented before each request, so numbering
     * starts at 1.
     */
    private int page = 0;

    @Override
    protected int getContentView() {
        return R.layout.activity_person_page_user;
    }

    @Override
    protected void onFindView() {
        recyclerView = findViewById(R.id.recycler_view);
        titleTv = findViewById(R.id.tv_title);
    }

    @Override
    protected boolean onInitData() {
        userBean = getIntent().getParcelableExtra("userbean");
        // A missing "userbean" extra makes this false, since every request needs that user's
        // display id.
        return userBean != null;
    }

    @Override
    protected void onInitView() {
        titleTv.setText(getPageTitle());
        adapter = new PersonPageUserAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onSetListener() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        // Called by the adapter when it needs more items; this appends the next page instead of
        // refreshing.
        adapter.setLoadingListener(() -> requestUsers(false));
        adapter.setOnItemClickListener(recyclerView, (view, position) -> {
            UserBean item = adapter.getItem(position);
            if (item == null) {
                return;
            }
            if (view.getId() == R.id.iv_avatar) {
                Intent intent = new Intent(context, PersonalCenterActivity.class);
                intent.putExtra("user", item);
                startActivity(intent);
            } else if (view.getId() == R.id.btn_follow) {
                changeFollow(item, position, view);
            }
        });
    }

    @Override
    protected void onRequestData() {
        requestUsers(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    protected String getPageTitle() {
        return "粉丝";
    }

    /**
     * Hook for subclasses: PersonPageFollowActivity returns its own task here, and the parameters
     * and result handling stay shared.
     */
    protected FormTask<ResponseDataBean<UserBean>> createTask(boolean isRefresh) {
        return new GetFansTask(isRefresh);
    }

    private void requestUsers(boolean isRefresh) {
        if (isRefresh) {
            // A refresh restarts the page count.
            page = 0;
        }
        FormTask<ResponseDataBean<UserBean>> task = createTask(isRefresh);
        task.addParams("displayId", userBean.getDisplayId());
        // Example: a refresh sends page=1, and the next two load-more calls send page=2 and
        // page=3.
        task.addParams("page", String.valueOf(++page));
        task.addParams("limit", String.valueOf(LIMIT));
        task.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<UserBean>>() {
            private boolean refresh;

            @Override
            public void onComplete(boolean refresh) {
                // onSuccess takes its refresh flag from this call, not from the outer isRefresh
                // argument.
                this.refresh = refresh;
            }

            @Override
            public void onSuccess(ResponseDataBean<UserBean> data) {
                if (refresh) {
                    adapter.clear();
                }
                // A null body or null list stops further loading and adds nothing; old items stay
                // unless the response was a refresh.
                if (data != null && data.getList() != null) {
                    adapter.addAll(data.getList());
                    adapter.setCanLoading(data.haveMore());
                } else {
                    adapter.setCanLoading(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                // After a failure the adapter stops asking for more pages.
                adapter.setCanLoading(false);
                UIToast.show(context, message);
            }
        });
        // Added to the base class's composite disposable, which ties the request to this activity.
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

    /**
     * 关注或取消关注，按钮在请求结束前不可点
     */
    private void changeFollow(UserBean item, int position, View button) {
        // A logged-out viewer goes to login, and the button is never disabled in that case.
        if (!CurrentData.isLogin()) {
            startActivity(new Intent(context, LoginActivity.class));
            overridePendingTransition(R.anim.in_from_bottom, 0);
            return;
        }
        // Disabled until onComplete re-enables it, so a quick double tap cannot send two requests.
        button.setEnabled(false);
        BasicInternalTask.ResponseListener<Integer> listener = new BasicInternalTask.ResponseListener<Integer>() {
            @Override
            public void onComplete(boolean refresh) {
                button.setEnabled(true);
            }

            @Override
            public void onSuccess(Integer relation) {
                // A null relation is stored as 0, which the check below treats as not followed.
                int followRelation = relation != null ? relation : 0;
                item.setFollowRelation(followRelation);
                adapter.notifyItemChanged(position);
                // Other screens learn of the change through EventBus, with the user's display id
                // and the new relation.
                EventBus.getDefault().post(new FollowEventBean(item.getDisplayId(), followRelation));
            }

            @Override
            public void onFailure(int code, String message) {
                UIToast.show(context, message);
            }
        };
        // 0、2 为未关注，其它为已关注或互相关注
        boolean followed = item.getFollowRelation() != 0 && item.getFollowRelation() != 2;
        // Example: relation 1 sends the unfollow task, while 0 or 2 sends the follow task; both
        // use the same listener.
        if (followed) {
            MakeFollowCutTask task = new MakeFollowCutTask(item.getDisplayId());
            task.setListener(listener);
            mCompositeDisposable.add(HttpClient.getInstance().startRequest(task));
        } else {
            MakeFollowTask task = new MakeFollowTask(item.getDisplayId());
            task.setListener(listener);
            mCompositeDisposable.add(HttpClient.getInstance().startRequest(task));
        }
    }
}
