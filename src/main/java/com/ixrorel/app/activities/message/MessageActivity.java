/*
 * Shows the message categories with their unread counts and opens the matching detail screen for a
 * tapped category. The group list loads on start through getMessageGroup(false) and again on
 * pull-to-refresh with true. A tap posts a MessageReadEventBean on EventBus with the category and
 * its unread count and starts the detail activity. It then zeroes the row's unread count locally
 * and redraws that row.
 */
package com.ixrorel.app.activities.message;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.MessageGroupAdapter;
import com.ixrorel.app.bean.MessageGroupBean;
import com.ixrorel.app.bean.event.MessageReadEventBean;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.network.GetMessageGroupTask;
import com.ixrorel.app.view.CommonTitleView;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.recycler.SpacesDecoration;
import com.ixrorel.basic.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * 类描述:消息
 */

public class MessageActivity extends BaseWhiteActivity implements View.OnClickListener {

    private CommonTitleView titleview;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private MessageGroupAdapter messageGroupAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_message_layout;
    }

    @Override
    protected void onFindView() {
        recyclerView = findViewById(R.id.recyclerview);
        swipeRefreshLayout = findViewById(R.id.refresh_layout);
        titleview = findViewById(R.id.titleview);
    }

    @Override
    protected void onInitView() {
        messageGroupAdapter = new MessageGroupAdapter();
        recyclerView.setAdapter(messageGroupAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        // Rows are separated by a 15dp spacing converted to pixels.
        recyclerView.addItemDecoration(new SpacesDecoration(1, (int) UIUtils.dip2px(context, 15)));
    }

    @Override
    protected boolean onInitData() {
        return true;
    }

    @Override
    protected void onRequestData() {
        getMessageGroup(false);
    }

    @Override
    protected void onSetListener() {
        titleview.setOnTitleClickListener(new CommonTitleView.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        // Pull-to-refresh reloads with the refresh flag set; the spinner is stopped in the
        // listener's onComplete.
        swipeRefreshLayout.setOnRefreshListener(() -> getMessageGroup(true));
        messageGroupAdapter.setOnItemClickListener(recyclerView, (view, position) -> {

            MessageGroupBean messageGroupBean = (MessageGroupBean) messageGroupAdapter.getItem(position);
            // Null items are ignored, so no event is posted and nothing opens.
            if (messageGroupBean == null) {
                return;
            }
            // msgType 1 to 4 map to the system, new-follower, praise and comment screens; the
            // event carries the same type and the unread count read before it is cleared below.
            // Any other type opens nothing and posts nothing, but its count is still zeroed.
            switch (messageGroupBean.getMsgType()) {
                case 1:
                    // Only the system category also logs an analytics event under personal_center.
                    MobclickAgent.onEvent(context.getApplicationContext(), "personal_center", "系统消息");
                    EventBus.getDefault().post(new MessageReadEventBean(1, messageGroupBean.getNoReadNum()));
                    startActivity(new Intent(this, SystemMessageActivity.class));
                    break;
                case 2:
                    EventBus.getDefault().post(new MessageReadEventBean(2, messageGroupBean.getNoReadNum()));
                    startActivity(new Intent(this, FansMessageActivity.class));
                    break;
                case 3:
                    EventBus.getDefault().post(new MessageReadEventBean(3, messageGroupBean.getNoReadNum()));
                    startActivity(new Intent(this, PraiseMessageActivity.class));
                    break;
                case 4:
                    EventBus.getDefault().post(new MessageReadEventBean(4, messageGroupBean.getNoReadNum()));
                    startActivity(new Intent(this, CommentMessageActivity.class));
                    break;
            }
            ((MessageGroupBean) messageGroupAdapter.getItem(position)).setNoReadNum(0);
            messageGroupAdapter.notifyItemChanged(position);
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 获取消息分组
     *
     * @param isRefresh 是否是刷新
     */
    private void getMessageGroup(boolean isRefresh) {
        // The task carries only the refresh flag; no page or limit parameters are added here.
        GetMessageGroupTask getMessageGroupTask = new GetMessageGroupTask(isRefresh);
        getMessageGroupTask.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<MessageGroupBean>>() {
            // This listener field, not the method argument, is what onSuccess checks; only
            // onComplete sets it.
            private boolean isRefresh;

            @Override
            public void onComplete(boolean isRefresh) {
                this.isRefresh = isRefresh;
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(ResponseDataBean<MessageGroupBean> responseDataBean) {
                if (isRefresh) {
                    messageGroupAdapter.clear();
                }
                // When the field is false, the reply is appended after the rows already shown.
                messageGroupAdapter.addAll(responseDataBean.getList());
                messageGroupAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(getMessageGroupTask));
    }
}
