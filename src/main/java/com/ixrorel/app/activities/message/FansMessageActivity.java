/*
 * Shows new-follower messages and lets the user follow or unfollow each sender from its row. The
 * base activity supplies the list, adapter, refresh layout and page counter. This class loads
 * pages in getData, builds rows with FansFollowAdapter and wires taps in setClick. A follow tap
 * sends a request, and the relation value the server returns is written into the row's author
 * before that row is redrawn.
 */
package com.ixrorel.app.activities.message;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.FansFollowAdapter;
import com.ixrorel.app.bean.MessageDetailBean;
import com.ixrorel.app.library.BaseAdapter;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.library.util.FollowRelationUtil;
import com.ixrorel.app.network.GetMessageGroupDetailtask;
import com.ixrorel.app.network.user.MakeFollowCutTask;
import com.ixrorel.app.network.user.MakeFollowTask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.view.UIToast;

/**
 * 类描述:新增粉丝
 */

public class FansMessageActivity extends BaseMessageDetailActivity {

    /**
     * Message category sent as msgType; 2 is the value MessageActivity maps to this screen.
     */
    private static final int type = 2;

    @Override
    protected void setClick() {
        // One listener serves every clickable view in a row; view.getId() tells the follow button
        // from the avatar, and other views are ignored.
        baseAdapter.setOnItemClickListener(recyclerview, (view, position) -> {
            // Rows without an author are skipped for every view, so neither the button nor the
            // avatar acts on them.
            if (((MessageDetailBean) baseAdapter.getItem(position)).getAuthor() == null) {
                return;
            }

            switch (view.getId()) {
                case R.id.btn_follow:
                    UserBean userBean = ((MessageDetailBean) baseAdapter.getItem(position)).getAuthor();
                    if (userBean == null) {
                        return;
                    }

                    // The current relation picks the request: not followed sends a follow,
                    // followed sends an unfollow, so repeated taps toggle.
                    if (!FollowRelationUtil.isFollow(userBean.getFollowRelation())) {
                        goFollow(userBean, position);
                    } else {
                        noFollow(userBean, position);
                    }
                    break;
                case R.id.iv_avatar:
                    jumpPerson(((MessageDetailBean) baseAdapter.getItem(position)).getAuthor());
                    break;
            }
        });
    }

    @Override
    protected void getData(boolean isRefresh) {
        GetMessageGroupDetailtask getMessageGroupDetailtask = new GetMessageGroupDetailtask(isRefresh);
        // Asks for msgType 2, the page number the base class holds at call time, and 20 rows per
        // page.
        getMessageGroupDetailtask.addParams("msgType", String.valueOf(type));
        getMessageGroupDetailtask.addParams("page", String.valueOf(page));
        getMessageGroupDetailtask.addParams("limit", "20");
        getMessageGroupDetailtask.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<MessageDetailBean>>() {
            // onSuccess reads this field, not the getData argument; it starts false and only
            // onComplete assigns it, so the list is cleared only when onComplete has already run
            // with true.
            boolean isRefresh;

            @Override
            public void onComplete(boolean isRefresh) {
                this.isRefresh = isRefresh;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(ResponseDataBean<MessageDetailBean> responseDataBean) {
                if (isRefresh) {
                    baseAdapter.clear();
                }

                baseAdapter.addAll(responseDataBean.getList());
                baseAdapter.notifyDataSetChanged();
                // haveMore controls whether the adapter keeps loading further pages; checkNone is
                // called on success and failure alike.
                baseAdapter.setCanLoading(responseDataBean.haveMore());
                checkNone();
            }

            @Override
            public void onFailure(int i, String s) {
                checkNone();
            }
        });
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(getMessageGroupDetailtask));
    }

    @Override
    protected BaseAdapter getMeesageAdapter() {
        return new FansFollowAdapter();
    }

    /**
     * 关注
     */
    private void goFollow(UserBean userBean, int position) {
        // Follows the author by display id; the server answers with the new relation value.
        MakeFollowTask makeFollowTask = new MakeFollowTask(userBean.getDisplayId());
        makeFollowTask.setListener(new BasicInternalTask.ResponseListener<Integer>() {
            @Override
            public void onComplete(boolean b) {

            }

            @Override
            public void onSuccess(Integer integer) {
                ((MessageDetailBean) baseAdapter.getItem(position)).getAuthor().setFollowRelation(integer);
                baseAdapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(int i, String s) {
                UIToast.show(context, s);
            }
        });
        HttpClient.getInstance().startRequest(makeFollowTask);
    }

    /**
     * 取消关注
     */
    private void noFollow(UserBean userBean, int position) {
        // Mirrors goFollow with the unfollow request: the returned relation replaces the author's
        // old one, the row is redrawn, and failures only show a toast.
        MakeFollowCutTask makeFollowTask = new MakeFollowCutTask(userBean.getDisplayId());
        makeFollowTask.setListener(new BasicInternalTask.ResponseListener<Integer>() {
            @Override
            public void onComplete(boolean b) {

            }

            @Override
            public void onSuccess(Integer integer) {
                ((MessageDetailBean) baseAdapter.getItem(position)).getAuthor().setFollowRelation(integer);
                baseAdapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(int i, String s) {
                UIToast.show(context, s);
            }
        });
        HttpClient.getInstance().startRequest(makeFollowTask);
    }

    @Override
    protected String getTopTitle() {
        return "新增粉丝";
    }
}
