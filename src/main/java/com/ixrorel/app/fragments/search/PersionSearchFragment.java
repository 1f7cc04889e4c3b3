/*
 * Shows keyword suggestions and a saved search history for person search, reusing the essay search
 * layout. input() switches between the history chips for an empty keyword and a server-backed
 * suggestion list otherwise. Choosing a suggestion notifies the SearchListener and records the
 * keyword. The history is a JSON string array stored in SystemDefaults under HISTORY_FILE_NAME. It
 * is loaded in onInitView, rebuilt into chips on each onResume, and rewritten on every add or
 * clear. An empty history keeps the panel hidden at start, after a clear and when the query is
 * emptied.
 */
package com.ixrorel.app.fragments.search;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.SearchTipsBlackAdapter;
import com.ixrorel.app.bean.search.TipBean;
import com.ixrorel.app.listener.SearchListener;
import com.ixrorel.app.network.search.GetPersionTipTask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.cache.SystemDefaults;
import com.ixrorel.basic.gson.GsonUtil;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.recycler.SpacesDecoration;
import com.ixrorel.basic.ui.BasicFragment;
import com.ixrorel.basic.utils.UIUtils;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PersionSearchFragment extends BasicFragment {

    /**
     * 本地存储文件名称
     */
    private static final String HISTORY_FILE_NAME = "search_persion_history";

    private SearchTipsBlackAdapter tipsAdapter;
    private View searchLayout;
    private FlexboxLayout flexboxLayout;
    private SearchListener listener;
    private RecyclerView recyclerView;

    /**
     * Most recent keyword first, no duplicates, at most nine entries; null until onInitView loads
     * it.
     */
    private List<String> historys;

    @Override
    protected void onFindView() {
        recyclerView = rootView.findViewById(R.id.list_view);
        searchLayout = rootView.findViewById(R.id.layout_search_history);
        flexboxLayout = rootView.findViewById(R.id.flex_layout);
    }

    @Override
    protected void onRequestData() {

    }

    @Override
    protected void onInitView() {

        Type type = new TypeToken<List<String>>() {
        }.getRawType();
        // Falls back to "[]", so a first run gets an empty list rather than null.
        historys = GsonUtil.createGson().fromJson(SystemDefaults.getInstance().getValue(HISTORY_FILE_NAME, "[]"), type);

        tipsAdapter = new SearchTipsBlackAdapter();
        // 列表
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SpacesDecoration(1, (int) UIUtils.dip2px(context, 4)));
        recyclerView.setAdapter(tipsAdapter);

        // Uses GONE here, unlike the INVISIBLE used by input(), so an empty history takes no space
        // at start.
        if (historys.size() == 0)
            searchLayout.setVisibility(View.GONE);

    }

    @Override
    protected void onSetListener() {
        rootView.findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flexboxLayout.removeAllViews();
                historys.clear();
                // The panel collapses with GONE once the history is wiped, and the empty array is
                // persisted so it stays empty.
                searchLayout.setVisibility(View.GONE);
                SystemDefaults.getInstance().setValue(HISTORY_FILE_NAME, GsonUtil.createGson().toJson(historys));
            }
        });
        // Suggestion taps both search and record, but the chips only show the new keyword after
        // the next onResume.
        tipsAdapter.setOnItemClickListener(recyclerView, (view, position) -> {
            String tips = tipsAdapter.getItem(position).getTips();
            if (listener != null) {
                listener.onSearch(tips);
            }
            addSearchHistory(tips);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setHistoryView();
    }

    public void setOnSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    public void input(String key) {
        if (TextUtils.isEmpty(key)) {
            // The history panel is only revealed when it has entries, so an emptied query over an
            // empty history shows nothing.
            if (searchLayout.getVisibility() != View.VISIBLE && historys.size() > 0) {
                searchLayout.setVisibility(View.VISIBLE);
            }
            if (recyclerView.getVisibility() != View.INVISIBLE)
                recyclerView.setVisibility(View.INVISIBLE);
            return;
        }
        if (recyclerView.getVisibility() != View.VISIBLE)
            recyclerView.setVisibility(View.VISIBLE);
        if (searchLayout.getVisibility() != View.INVISIBLE)
            searchLayout.setVisibility(View.INVISIBLE);
        search(key);
    }

    /**
     * 添加搜索历史
     *
     * @param tip 搜索关键词
     */
    public void addSearchHistory(String tip) {
        // An already stored keyword stays where it is instead of moving to the front.
        if (historys.contains(tip)) {
            return;
        }
        historys.add(0, tip);
        // Keeps the list below ten. With nine stored, a new keyword makes ten, and the entry at
        // index 9 is removed, leaving nine.
        if (historys.size() == 10)
            historys.remove(9);
        saveSearchHistory();
    }

    /**
     * 保存搜索历史
     */
    private void saveSearchHistory() {
        // 历史记录保存
        SystemDefaults.getInstance().setValue(HISTORY_FILE_NAME, GsonUtil.createGson().toJson(historys));
    }

    private void search(final String text) {
        // Disposes requests from earlier keystrokes so a late reply cannot replace the tips for
        // the current text.
        compositeDisposable.clear();
        GetPersionTipTask task = new GetPersionTipTask();
        task.addParams("keyword", text);
        task.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<TipBean>>() {
            @Override
            public void onSuccess(ResponseDataBean<TipBean> responseDataBean) {
                tipsAdapter.setKeyWord(text);
                tipsAdapter.clear();
                tipsAdapter.addAll(responseDataBean.getList());
                tipsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onComplete(boolean success) {

            }
        });
        compositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

    /**
     * 设置历史记录视图
     */
    private void setHistoryView() {
        // Clears old chips first so repeated onResume calls do not stack them. An empty list
        // leaves the flexbox empty without changing panel visibility.
        flexboxLayout.removeAllViews();
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = params.rightMargin = (int) UIUtils.dip2px(context, 4);
        // The chained assignment sets rightMargin again, so chips end with 4 dp left and 16 dp
        // right and bottom.
        params.bottomMargin = params.rightMargin = (int) UIUtils.dip2px(context, 16);
        for (String history : historys) {
            flexboxLayout.addView(addHistoryItem(history), params);
        }
    }

    /**
     * 添加历史记录
     *
     * @param history 关键字
     * @return 生成的视图
     */
    private View addHistoryItem(String history) {
        // Chips get 12 dp horizontal and 4 dp vertical padding and no line limit, so long keywords
        // wrap.
        int paddingH = (int) UIUtils.dip2px(context, 12);
        int paddingT = (int) UIUtils.dip2px(context, 4);
        int paddingB = (int) UIUtils.dip2px(context, 4);
        TextView view = new TextView(context);
        view.setText(history);
        view.setTextSize(15);
        view.setPadding(paddingH, paddingT, paddingH, paddingB);
        view.setTextColor(getResources().getColor(R.color.color_white_50));
        view.setBackgroundResource(R.drawable.shape_bg_tag_r21_gray);
        // Tapping a chip only reruns the search, and the history order is unchanged.
        view.setOnClickListener((view1) -> {
            TextView button = (TextView) view1;
            if (listener != null)
                listener.onSearch(button.getText().toString());
        });
        return view;
    }

    @Override
    protected Class getViewModelClass() {
        return null;
    }

    @Override
    public int onCreateView() {
        // Shares the essay fragment's layout, so both look up the same view ids.
        return R.layout.fragment_essay_search;
    }
}
