/*
 * Follow tab of the index feed. When the user is logged in it passes non-empty feed pages on to
 * IndexFragment, and when the feed comes back empty or the request fails it shows a list of
 * recommended users instead. Tapping a recommended user toggles that user in followersList and in
 * the row's follow state. The follow-all button sends the selected display ids as one comma-joined
 * parameter and reloads the feed on success. When the user is logged out, a login prompt is shown
 * instead, and its button opens LoginActivity through the host activity.
 */
package com.ixrorel.app.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.Button;

import com.ixrorel.app.R;
import com.ixrorel.app.activities.user.LoginActivity;
import com.ixrorel.app.adapter.RecommandUserAdapter;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.bean.CreakSortBean;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.network.GetRecommandUserTask;
import com.ixrorel.app.network.user.SendFollowsTask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.recycler.PaddingDecoration;
import com.ixrorel.basic.recycler.SpacesDecoration;
import com.ixrorel.basic.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexFollowFragment extends IndexFragment implements View.OnClickListener {

    private View viewLogin, viewRecommend;
    private Button buttonLogin, buttonFollow;
    private RecyclerView recyclerViewRecommend;
    private RecommandUserAdapter recommandUserAdapter;

    /**
     * Set as soon as recommendations are requested, and cleared only when a non-empty feed page
     * arrives.
     */
    private boolean hasRecommand;

    /**
     * Puts the sort bean under "creak_sort" and the classify value under "sort" in a new
     * instance's arguments.
     */
    public static IndexFragment newInstance(CreakSortBean sortBean, int isMyClassify){
        IndexFragment indexFragment = new IndexFollowFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("creak_sort", sortBean);
        bundle.putInt("sort",isMyClassify);
        indexFragment.setArguments(bundle);
        return indexFragment;
    }

    /**
     * True only when the user is logged in and the recommendation list has not been requested
     * since the last non-empty feed page.
     */
    public boolean hasRightData() {
        if(!checkLogin())
            return false;
        return !hasRecommand;
    }

    // 关注的列表 ， 如果 存在。则表示发送关注， 不存在则表示取消关注
    private List<String> followersList = new ArrayList<>();

    /**
     * Request code for the login screen. The host activity starts that screen, so the result is
     * delivered to the activity.
     */
    private static final int CODE_REQUEST_LOGIN = 0X01;

    @Override
    protected void onInitView() {
        super.onInitView();

        viewLogin = rootView.findViewById(R.id.ll_no_login);
        buttonLogin = (Button) rootView.findViewById(R.id.bt_login);
        buttonLogin.setOnClickListener(this);

        viewRecommend = rootView.findViewById(R.id.fl_recommend);
        recyclerViewRecommend = (RecyclerView) rootView.findViewById(R.id.recylcerview_r);
        // Spacing decoration between recommendation rows, with 8dp converted to pixels.
        recyclerViewRecommend.addItemDecoration(new SpacesDecoration(1, (int) UIUtils.dip2px(context, 8)));
        buttonFollow = (Button) rootView.findViewById(R.id.bt_follow_all);
        buttonFollow.setOnClickListener(this);
        ((SimpleItemAnimator) recyclerViewRecommend.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Only delegates to IndexFragment. goFollow calls it after a successful follow to load the
     * feed again.
     */
    @Override
    protected void onRequestData() {
        super.onRequestData();
    }

    @Override
    public void requestSuccess(ResponseDataBean<CreakBean> responseDataBean, boolean isRefresh) {
        // A non-empty page is passed up with the isRefresh it came with.
        if (checkLogin()) {
            // An empty next page only means the feed has no more; the recommendations are for an empty feed.
            if (!isRefresh && responseDataBean.getList().isEmpty()) return;
            // Refresh is switched off first and turned back on only when the page has items, so
            // pull-to-refresh stays off while recommendations are shown.
            refreshLayout.setCanRefresh(false);
            viewLogin.setVisibility(View.GONE);
            if (responseDataBean.getList().size() == 0) {
                // 如果没有数据就去获取推荐用户
                viewRecommend.setVisibility(View.VISIBLE);
                // An empty first page brings up a fresh recommendation list, and IndexFragment
                // never receives that empty page.
                getRecommanUser(true);
                refreshLayout.setCanRefresh(false);
            } else {
                viewRecommend.setVisibility(View.GONE);
                viewLogin.setVisibility(View.GONE);
                refreshLayout.setCanRefresh(true);
                // Clearing the flag lets hasRightData return true again now that feed items are
                // shown.
                hasRecommand = false;
                super.requestSuccess(responseDataBean, isRefresh);
            }
        } else {
            // When logged out, the login prompt replaces both the feed and the recommendations,
            // and the page is not passed on.
            viewLogin.setVisibility(View.VISIBLE);
            viewRecommend.setVisibility(View.GONE);
        }
    }

    @Override
    public void requestFail(String msg) {
        // A failed feed request while logged in falls back to the recommendation list with refresh
        // switched off; the message is not shown.
        if (checkLogin()) {
            refreshLayout.setCanRefresh(false);
            viewLogin.setVisibility(View.GONE);
            viewRecommend.setVisibility(View.VISIBLE);
            getRecommanUser(true);

        } else {
            viewLogin.setVisibility(View.VISIBLE);
            viewRecommend.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_follow_all:
                goFollow();
                break;
            case R.id.bt_login:
                Intent intentLogin = new Intent(context, LoginActivity.class);
                // Because the activity starts the login screen, the result reaches the activity's
                // onActivityResult and not this fragment's. The screen slides in from the bottom.
                getActivity().startActivityForResult(intentLogin, CODE_REQUEST_LOGIN);
                getActivity().overridePendingTransition(R.anim.in_from_bottom, 0);
                break;
        }
    }

    private boolean checkLogin() {
        return CurrentData.isLogin();
    }

    /**
     * 获取推荐用户
     */
    private void getRecommanUser(boolean isRefresh) {
        // The flag is set before the request, so hasRightData returns false even if this request
        // fails.
        hasRecommand = true;
        GetRecommandUserTask getRecommandUserTask = new GetRecommandUserTask(isRefresh);
        getRecommandUserTask.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<UserBean>>() {
            boolean refresh;

            @Override
            public void onComplete(boolean isRefresh) {
                // Keeps the refresh flag handed back by the task, so onSuccess can decide whether
                // to clear the list before adding.
                refresh = isRefresh;
            }

            @Override
            public void onSuccess(ResponseDataBean<UserBean> responseDataBean) {
                // The adapter is created lazily on the first successful response.
                if (recommandUserAdapter == null) {
                    initAdapter();
                }
                if (refresh)
                    recommandUserAdapter.clear();
                recommandUserAdapter.addAll(responseDataBean.getList());
                recommandUserAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int errorCode, String message) {

            }
        });
        HttpClient.getInstance().startRequest(getRecommandUserTask);
    }

    /**
     * Tapping an avatar opens the user's page through an app deep link that carries the display id
     * as uid. Tapping any other view in a row toggles that user's follow selection. Load-more asks
     * for a non-refresh batch, which onSuccess appends.
     */
    private void initAdapter() {
        recommandUserAdapter = new RecommandUserAdapter();
        recyclerViewRecommend.setAdapter(recommandUserAdapter);
        recyclerViewRecommend.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Adds a padding decoration with a 100dp value. initAdapter runs only while the adapter is
        // null and then sets it, so this decoration is added only once.
        recyclerViewRecommend.addItemDecoration(new PaddingDecoration(LinearLayoutManager.VERTICAL, 0, (int) UIUtils.dip2px(context, 100)));
        // 关注哪些用户
        recommandUserAdapter.setOnItemClickListener(recyclerViewRecommend, (view, position) -> {
            UserBean userBean = recommandUserAdapter.getItem(position);
            if (view.getId() == R.id.iv_avatar) {
                String str = "ixrorel://app/user?uid=" + userBean.getDisplayId();
                // 进入用户信息页面
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)));
            } else {
                addFollow(userBean, position);
            }
        });
        recommandUserAdapter.setLoadingListener(() -> {
            getRecommanUser(false);
        });
    }

    /**
     * 发送关注UI
     */
    private void addFollow(UserBean userBean, int position) {
        // Toggles the selection. A selected id is removed and its row set to relation 0, while an
        // unselected id is added and its row set to relation 1. For example, tapping user A twice
        // leaves the list empty again.
        if (followersList.contains(userBean.getDisplayId())) {
            followersList.remove(userBean.getDisplayId());
            recommandUserAdapter.getItem(position).setFollowRelation(0);
            recommandUserAdapter.notifyItemChanged(position);
        } else {
            recommandUserAdapter.getItem(position).setFollowRelation(1);
            recommandUserAdapter.notifyItemChanged(position);
            followersList.add(userBean.getDisplayId());
        }
        // The follow-all text is fully opaque gray while at least one user is selected, and the
        // same gray with alpha 0x4D when none is.
        if (followersList.size() > 0) {
            buttonFollow.setTextColor(Color.parseColor("#FF333333"));
        } else {
            buttonFollow.setTextColor(Color.parseColor("#4D333333"));
        }
    }

    /**
     * 发送关注
     */
    private void goFollow() {
        // Nothing is sent while no user is selected.
        if (followersList.size() == 0) {
            return;
        }
        SendFollowsTask sendFollowsTask = new SendFollowsTask();
        sendFollowsTask.addParams("displayFollowIds", getparams());
        sendFollowsTask.setListener(new BasicInternalTask.ResponseListener<Object>() {
            @Override
            public void onSuccess(Object o) {
                // A successful follow reloads the feed, which can now return items and hide the
                // recommendations.
                onRequestData();
            }

            @Override
            public void onFailure(int errorCode, String message) {

            }
        });
        compositeDisposable.add(HttpClient.getInstance().startRequest(sendFollowsTask));
    }

    /**
     * 获取关注的值
     */
    private String getparams() {
        // Joins the selected ids with commas and no trailing separator, so the list [a, b, c]
        // gives "a,b,c".
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < followersList.size(); i++) {
            stringBuilder.append(followersList.get(i));
            if (i != followersList.size() - 1) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public int onCreateView() {
        return R.layout.fragment_index_follow;
    }
}
