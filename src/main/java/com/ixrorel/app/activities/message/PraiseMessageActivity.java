/*
 * Shows received likes and lets the user open the liker's profile or the liked content from a row.
 * It reuses the base list screen: getData fetches msgType 3 in pages of 20, and
 * PraiseMessageAdapter builds the rows.
 */
package com.ixrorel.app.activities.message;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.PraiseMessageAdapter;
import com.ixrorel.app.bean.MessageDetailBean;
import com.ixrorel.app.library.BaseAdapter;
import com.ixrorel.app.network.GetMessageGroupDetailtask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;

/**
 * 类描述:收到的赞
 */

public class PraiseMessageActivity extends BaseMessageDetailActivity {

    /**
     * Value 3 matches the praise case in MessageActivity.
     */
    private static final int type = 3;

    @Override
    protected void setClick() {
        baseAdapter.setOnItemClickListener(recyclerview, (view, position) -> {
            // An avatar tap opens the liker via jumpPerson; a cover tap opens the liked item by
            // its content id through getDetailCreak.
            switch (view.getId()) {
                case R.id.iv_avatar:
                    jumpPerson(((MessageDetailBean) baseAdapter.getItem(position)).getAuthor());
                    break;
                case R.id.iv_cover:
                    getDetailCreak(((MessageDetailBean) baseAdapter.getItem(position)).getContent().getContentId());
                    break;
            }
        });
    }

    @Override
    protected void getData(boolean isRefresh) {
        GetMessageGroupDetailtask getMessageGroupDetailtask = new GetMessageGroupDetailtask(isRefresh);
        getMessageGroupDetailtask.addParams("msgType", String.valueOf(type));
        getMessageGroupDetailtask.addParams("page", String.valueOf(page));
        getMessageGroupDetailtask.addParams("limit", "20");
        getMessageGroupDetailtask.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<MessageDetailBean>>() {
            // As in the other detail screens, onSuccess clears the list only when this field,
            // assigned by onComplete, is true.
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
                // haveMore decides whether another page may be requested.
                baseAdapter.setCanLoading(responseDataBean.haveMore());
                checkNone();
            }

            @Override
            public void onFailure(int i, String s) {
                // Failure changes no rows; only checkNone runs.
                checkNone();
            }
        });
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(getMessageGroupDetailtask));
    }

    @Override
    protected BaseAdapter getMeesageAdapter() {
        return new PraiseMessageAdapter();
    }

    @Override
    protected String getTopTitle() {
        return "收到的赞";
    }
}
