/*
 * Shows a paged list of essays for the category passed as "sort_bean", with pull-to-refresh and
 * load-more. Tapping an essay opens RecordActivity with its id and content. If that returns OK,
 * this screen returns OK and closes too. Refresh and load-more share the page counter: a refresh
 * resets it to 0, and each request pre-increments it, so the first page requested is 1.
 */
package com.ixrorel.app.activities.record;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.EssaysAdapter;
import com.ixrorel.app.bean.record.EssayBean;
import com.ixrorel.app.bean.record.EssaySortBean;
import com.ixrorel.app.library.BaseActivity;
import com.ixrorel.app.network.record.GetEffectsForSortTask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.recycler.SpacesDecoration;
import com.ixrorel.basic.utils.UIUtils;
import com.ixrorel.basic.view.UIToast;

public class EssayListActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView listView;
    /**
     * Last page number requested; 0 means none yet.
     */
    private int page = 0;
    private EssaysAdapter adapter;
    private TextView titleTv;
    private EssaySortBean sortBean;
    private static final int CODE_REQUEST_RECORD = 1;

    @Override
    protected void onInitView() {
        refreshLayout.setProgressViewOffset(true, 0, 80);
        refreshLayout.setColorSchemeColors(Color.BLACK, Color.BLUE, Color.RED);

        titleTv.setText(sortBean.getName());

        adapter = new EssaysAdapter();
        // Load-more starts enabled; each response then decides whether it stays on.
        adapter.setCanLoading(true);
        listView.addItemDecoration(new SpacesDecoration(1, (int) UIUtils.dip2px(context, 10)));
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        listView.setAdapter(adapter);
    }

    @Override
    protected void onFindView() {
        titleTv = findViewById(R.id.title_tv);
        refreshLayout = findViewById(R.id.refresh_layout);
        listView = findViewById(R.id.list_view);
    }

    @Override
    protected boolean onInitData() {
        sortBean = getIntent().getParcelableExtra("sort_bean");
        // Returns false when no category bean was passed.
        return sortBean != null;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_essay_list;
    }

    @Override
    protected void onSetListener() {
        // Pull-to-refresh reloads from page 1 and replaces the list.
        refreshLayout.setOnRefreshListener(() -> getEffects(true));
        adapter.setOnItemClickListener(listView, (view, position) -> {
            EssayBean essayBean = adapter.getItem(position);
            if (essayBean == null) {
                UIToast.show(context, "系统错误");
                return;
            }
            Intent intent = new Intent(context, RecordActivity.class);
            intent.putExtra("textId", essayBean.getId());
            intent.putExtra("text", essayBean.getContent());
            startActivityForResult(intent, CODE_REQUEST_RECORD);
        });
        // Reaching the end of the list requests the next page and appends it.
        adapter.setLoadingListener(() -> getEffects(false));
    }

    @Override
    protected void onRequestData() {
        getEffects(true);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Passes a successful recording back up and closes this screen. Other results are ignored.
        if (requestCode == CODE_REQUEST_RECORD && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * newPge true resets the counter to page 1 and clears the list when data arrives. false
     * fetches the next page and appends it.
     */
    private void getEffects(boolean newPge) {
        if (newPge) {
            page = 0;
        }
        GetEffectsForSortTask getEffectsForSortTask = new GetEffectsForSortTask(sortBean.getId());
        // Example: after a refresh page goes from 0 to 1, and the next load-more sends 2.
        getEffectsForSortTask.addParams("page", String.valueOf(++page));
        getEffectsForSortTask.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<EssayBean>>() {
            @Override
            public void onComplete(boolean isSuccess) {
                // Runs on success and on failure, so the refresh spinner stops either way.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(ResponseDataBean<EssayBean> responseDataBean) {
                if (newPge) {
                    // The list is cleared only when the response arrives, so the old rows stay
                    // visible while the request is in flight.
                    adapter.clear();
                }
                adapter.addAll(responseDataBean.getList());
                adapter.notifyDataSetChanged();
                // A null or empty page turns load-more off, ending paging.
                adapter.setCanLoading(responseDataBean.getList() != null && !responseDataBean.getList().isEmpty());
            }

            @Override
            public void onFailure(int code, String message) {
                UIToast.show(context, code + ":" + message);
                // After a failure, load-more stays off until a later successful response turns it
                // back on.
                adapter.setCanLoading(false);
            }
        });
        // The request is added to the activity's composite of disposables along with its other
        // subscriptions.
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(getEffectsForSortTask));
    }
}
