/*
 * Shows essay categories in a four-column grid with pull-to-refresh, and opens a category's essay
 * list on tap. Categories are fetched on start and on each refresh through getEssaySort, which
 * replaces the grid contents on success. When a category list returns RESULT_OK, the result is
 * passed to this screen's caller and this screen closes.
 */
package com.ixrorel.app.activities.record;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.EssaySortAdapter;
import com.ixrorel.app.bean.record.EssaySortBean;
import com.ixrorel.app.library.BaseActivity;
import com.ixrorel.app.network.record.GetEssaySortTask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.basic.recycler.GridSpacesDecoration;
import com.ixrorel.basic.utils.UIUtils;
import com.ixrorel.basic.view.UIToast;

/**
 * 文章话题列表
 */
public class EssaySortListActivity extends BaseActivity {

    private final static int CODE_REQUEST_RECORD = 0x01;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView listView;

    private EssaySortAdapter adapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_essay_sort_list;
    }

    @Override
    protected boolean onInitData() {
        return true;
    }

    @Override
    protected void onFindView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        listView = findViewById(R.id.list_view);
    }

    @Override
    protected void onInitView() {
        //刷新layout
        refreshLayout.setProgressViewOffset(true, 0, 80);
        refreshLayout.setColorSchemeColors(Color.BLACK, Color.BLUE, Color.RED);

        //适配器
        adapter = new EssaySortAdapter();

        //列表
        listView.setLayoutManager(new GridLayoutManager(context, 4));
        // The 4 must match the grid's span count; 15dp is converted to pixels for the spacing.
        listView.addItemDecoration(new GridSpacesDecoration(4, (int) UIUtils.dip2px(context, 15), false));
        listView.setAdapter(adapter);
    }

    @Override
    protected void onSetListener() {
        // 刷新
        refreshLayout.setOnRefreshListener(() -> getEssaySort(true));
        // 点击
        adapter.setOnItemClickListener(listView, (view, position) -> {
            EssaySortBean sortBean = adapter.getItem(position);
            if (sortBean == null) {
                UIToast.show(context, "系统错误");
                return;
            }
            Intent intent = new Intent(context, EssayListActivity.class);
            intent.putExtra("sort_bean", sortBean);
            startActivityForResult(intent, CODE_REQUEST_RECORD);
        });
    }

    @Override
    protected void onRequestData() {
        // The first load passes true, so it clears the adapter just like a refresh.
        getEssaySort(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == CODE_REQUEST_RECORD && resultCode == RESULT_OK) {
            // Passes RESULT_OK up so EssayMarketActivity closes as well.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 获取话题
     *
     * @param isRefresh 是否刷新
     */
    private void getEssaySort(final boolean isRefresh) {
        GetEssaySortTask getEssaySortTask = new GetEssaySortTask(isRefresh);
        getEssaySortTask.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<EssaySortBean>>() {
            @Override
            public void onSuccess(ResponseDataBean<EssaySortBean> responseDataBean) {
                // Both callers pass true, so each success replaces the grid, while a failure keeps
                // the current items.
                if (isRefresh) {
                    adapter.clear();
                }
                adapter.addAll(responseDataBean.getList());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                // The toast shows the error code and message joined by a colon.
                UIToast.show(context, code + ":" + message);
            }

            @Override
            public void onComplete(boolean success) {
                // The spinner is stopped here whatever the outcome, so a failed refresh does not
                // leave it running.
                refreshLayout.setRefreshing(false);
            }
        });
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(getEssaySortTask));
    }

}
