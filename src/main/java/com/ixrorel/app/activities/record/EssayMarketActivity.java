/*
 * Shows a paged list of recommended essays beneath a header of essay categories, and opens the
 * recorder, search or category screens from it. Categories are requested once in onRequestData and
 * fill the header view. Recommended essays are fetched only through pull-to-refresh or the
 * adapter's load-more callback, and both go through getRecommendEssay, which shares the page
 * counter. Every child screen starts with the same request code, and any RESULT_OK returned under
 * it closes this screen too.
 */
package com.ixrorel.app.activities.record;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.EssaysAdapter;
import com.ixrorel.app.bean.record.EssayBean;
import com.ixrorel.app.bean.record.EssaySortBean;
import com.ixrorel.app.library.BaseActivity;
import com.ixrorel.app.network.record.GetEssayRecommendTask;
import com.ixrorel.app.network.record.GetEssaySortTask;
import com.ixrorel.app.view.EssayHeaderView;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.recycler.OnLoadingListener;
import com.ixrorel.basic.recycler.SpacesDecoration;
import com.ixrorel.basic.utils.UIUtils;
import com.ixrorel.basic.view.UIToast;

/**
 * 文章集市
 */
public class EssayMarketActivity extends BaseActivity {

    /**
     * Shared request code for every child screen started here; onActivityResult treats any
     * RESULT_OK under it as a signal to close.
     */
    private final static int CODE_REQUEST_RECORD = 0x01;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView listView;

    private EssaysAdapter adapter;

    /**
     * Number of the last page requested; 0 means none yet, so the pre-increment in
     * getRecommendEssay sends page 1 first.
     */
    private int page = 0;

    private EssayHeaderView essayHeaderView;

    @Override
    protected int getContentView() {
        return R.layout.activity_essay_market;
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
        //刷新
        refreshLayout.setColorSchemeColors(Color.BLACK, Color.BLUE, Color.RED);
        //头部view
        essayHeaderView = new EssayHeaderView(context);
        // RecyclerView layout params let the header span the full width and size to its content
        // when the adapter places it as a list row.
        essayHeaderView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        //适配器
        adapter = new EssaysAdapter();
        adapter.setHeadView(essayHeaderView);
        // Load-more is on from the start; onRequestData does not request recommendations, so the
        // adapter's load-more callback or a pull-to-refresh is what fetches the first page.
        adapter.setCanLoading(true);
        //列表
        listView.addItemDecoration(new SpacesDecoration(1, (int) UIUtils.dip2px(context, 10)));
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        listView.setAdapter(adapter);
    }

    @Override
    protected void onSetListener() {
        // 刷新
        refreshLayout.setOnRefreshListener(() -> {
            getRecommendEssay(true);
        });
        // item点击
        adapter.setOnItemClickListener(listView, (view, position) -> {
            // A null item shows an error toast instead of opening the recorder with missing data.
            EssayBean essayBean = adapter.getItem(position);
            if (essayBean == null) {
                UIToast.show(context, "系统错误");
                return;
            }
            goRecord(essayBean.getId(), essayBean.getContent());
        });
        // 加载更多
        adapter.setLoadingListener(new OnLoadingListener() {
            @Override
            public void onLoadMore() {
                getRecommendEssay(false);
            }
        });
        // 分类点击
        essayHeaderView.setOnItemClickListener(new EssayHeaderView.OnItemClickListener() {
            @Override
            public void onItemClick(EssaySortBean sortBean) {
                Intent intent = new Intent(context, EssayListActivity.class);
                intent.putExtra("sort_bean", sortBean);
                // The chosen category goes in the "sort_bean" extra; that screen's result comes
                // back through onActivityResult.
                startActivityForResult(intent, CODE_REQUEST_RECORD);
            }

            @Override
            public void onMoreClick() {
                Intent intent = new Intent(context, EssaySortListActivity.class);
                startActivityForResult(intent, CODE_REQUEST_RECORD);
            }
        });
    }

    @Override
    protected void onRequestData() {
        getEssaySort();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_go_record:
                // Id 0 with null text opens the recorder without a chosen essay.
                goRecord(0, null);
                break;
            case R.id.search_btn:
                startActivityForResult(new Intent(context, EssaySearchActivity.class), CODE_REQUEST_RECORD);
                // Zero for both animations makes the search screen appear without a transition.
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == CODE_REQUEST_RECORD && resultCode == RESULT_OK) {
            // This screen finishes without calling setResult, so its own caller receives the
            // default result.
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so every close path, including the back button and
        // onActivityResult, leaves with the bottom exit animation.
        overridePendingTransition(0, R.anim.out_from_bottom);
    }

    /**
     * 录制语音
     */
    private void goRecord(long id, String content) {
        Intent intent = new Intent(context, RecordActivity.class);
        // These extra keys match the ones the search screen sends when it opens the recorder.
        intent.putExtra("textId", id);
        intent.putExtra("text", content);
        startActivityForResult(intent, CODE_REQUEST_RECORD);
    }

    private void getEssaySort() {
        GetEssaySortTask task = new GetEssaySortTask(true);
        task.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<EssaySortBean>>() {
            @Override
            public void onSuccess(ResponseDataBean<EssaySortBean> responseDataBean) {
                // The header is normally created in onInitView; this branch builds and attaches
                // one if it is missing, while the else branch clears old categories so a repeated
                // request does not duplicate them.
                if (essayHeaderView == null) {
                    essayHeaderView = new EssayHeaderView(context);
                    adapter.setHeadView(essayHeaderView);
                } else {
                    essayHeaderView.removeAllEssay();
                }
                essayHeaderView.addEssaySorts(responseDataBean.getList());
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onComplete(boolean success) {

            }
        });
        // Added to the same composite as the recommendation requests.
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

    private void getRecommendEssay(final boolean isRefresh) {
        if (isRefresh) {
            // A refresh resets the counter so the pre-increment below sends page 1.
            page = 0;
        }
        GetEssayRecommendTask task = new GetEssayRecommendTask();
        // Increments before sending, e.g. after pages 1 and 2 have been requested page is 2 and
        // this request sends 3.
        task.addParams("page", String.valueOf(++page));
        task.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<EssayBean>>() {
            @Override
            public void onSuccess(ResponseDataBean<EssayBean> responseDataBean) {
                if (isRefresh) {
                    // The list is cleared only once new data arrives, so a failed refresh leaves
                    // the old items on screen.
                    adapter.clear();
                }
                adapter.addAll(responseDataBean.getList());
                adapter.notifyDataSetChanged();
                // Loading stays on while a page brings items; an empty page or a failure stops it.
                adapter.setCanLoading(responseDataBean.getList() != null && !responseDataBean.getList().isEmpty());
            }

            @Override
            public void onFailure(int code, String message) {
                UIToast.show(context, code + message);
                // Stops load-more after an error; a later successful response turns it back on.
                adapter.setCanLoading(false);
            }

            @Override
            public void onComplete(boolean success) {
                // The spinner is stopped here instead of in onSuccess or onFailure, whatever the
                // success flag says.
                refreshLayout.setRefreshing(false);
            }
        });
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

}
