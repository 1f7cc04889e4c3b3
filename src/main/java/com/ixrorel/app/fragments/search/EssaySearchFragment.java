/*
 * Shows keyword suggestions and a saved search history for essay search. Text typed in the host
 * reaches input(). An empty keyword reveals the history chips and hides the suggestion list. A
 * non-empty keyword hides the history and asks the server for tips, which replace the adapter
 * contents. Picking a suggestion forwards it to the SearchListener and pushes it onto the history,
 * which is kept as a JSON string array under "search_essay_history" in SystemDefaults, loaded in
 * onInitView and turned into chips on each onResume.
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
import com.ixrorel.app.network.record.EssaySearchTipsTask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.cache.SystemDefaults;
import com.ixrorel.basic.gson.GsonUtil;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.recycler.OnItemClickListener;
import com.ixrorel.basic.recycler.SpacesDecoration;
import com.ixrorel.basic.ui.BasicFragment;
import com.ixrorel.basic.utils.UIUtils;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class EssaySearchFragment extends BasicFragment {

    private SearchTipsBlackAdapter tipsAdapter;
    private View searchLayout;
    private FlexboxLayout flexboxLayout;
    private SearchListener listener;
    private RecyclerView recyclerView;

    /**
     * Most recent keyword first, at most ten entries; null until onInitView loads it.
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
        // A missing preference falls back to "[]", so the first run gets an empty list rather than
        // null.
        historys = GsonUtil.createGson().fromJson(SystemDefaults.getInstance().getValue("search_essay_history", "[]"), type);

        tipsAdapter = new SearchTipsBlackAdapter();
        // 列表
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // Leaves a 4 dp gap between suggestion rows.
        recyclerView.addItemDecoration(new SpacesDecoration(1, (int) UIUtils.dip2px(context, 4)));
        recyclerView.setAdapter(tipsAdapter);


    }

    @Override
    protected void onSetListener() {
        rootView.findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清除缓存
                flexboxLayout.removeAllViews();
                // Empties the in-memory list as well as the chips, then writes the empty array
                // back so the history stays empty after a restart.
                historys.clear();
                SystemDefaults.getInstance().setValue("search_essay_history", GsonUtil.createGson().toJson(historys));
                searchLayout.setVisibility(View.INVISIBLE);
            }
        });
        tipsAdapter.setOnItemClickListener(recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A picked suggestion is both searched and recorded, but the chip row is not
                // rebuilt here and only shows it after the next onResume.
                String tips = tipsAdapter.getItem(position).getTips();
                if (listener != null)
                    listener.onSearch(tips);
                addSearchHistory(tips);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the chips each time the fragment resumes, picking up keywords added through
        // addSearchHistory since the last build.
        setHistoryView();
    }

    public void setOnSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * Called with the current query text. It swaps between the history panel and the suggestion
     * list, using INVISIBLE so the hidden view keeps its space, and only requests tips for a
     * non-empty key.
     */
    public void input(String key) {
        if (TextUtils.isEmpty(key)) {
            if (searchLayout.getVisibility() != View.VISIBLE) {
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
        // New keywords go to the front, and the same keyword can be stored more than once. With
        // ten entries, adding an eleventh gives size 11, and the oldest one at index 10 is
        // dropped, so at most ten are kept.
        historys.add(0, tip);
        if (historys.size() == 11)
            historys.remove(10);
        saveSearchHistory();
    }

    /**
     * 保存搜索历史
     */
    private void saveSearchHistory() {
        // 历史记录保存
        SystemDefaults.getInstance().setValue("search_essay_history", GsonUtil.createGson().toJson(historys));
    }

    private void search(final String text) {
        // Disposes requests from earlier keystrokes so a late reply cannot replace the tips for
        // the current text.
        compositeDisposable.clear();
        EssaySearchTipsTask task = new EssaySearchTipsTask();
        task.addParams("keyword", text);
        task.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<TipBean>>() {
            @Override
            public void onSuccess(ResponseDataBean<TipBean> responseDataBean) {
                // Tips for text replace the whole list, and the query that produced them is handed
                // to the adapter alongside them.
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
        // An empty history just hides the panel and returns before any chips are built.
        if (historys != null && historys.size() == 0) {
            searchLayout.setVisibility(View.INVISIBLE);
            return;
        }
        flexboxLayout.removeAllViews();
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every chip shares these params: 4 dp on each side and 10 dp below.
        params.leftMargin = params.rightMargin = (int) UIUtils.dip2px(context, 4);
        params.bottomMargin = (int) UIUtils.dip2px(context, 10);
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
        int paddingH = (int) UIUtils.dip2px(context, 8);
        int paddingV = (int) UIUtils.dip2px(context, 2);
        TextView view = new TextView(context);
        view.setText(history);
        view.setTextSize(15);
        view.setMaxLines(1);
        // Long keywords are cut to a single line ending in an ellipsis.
        view.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        view.setPadding(paddingH, paddingV, paddingH, paddingV);
        view.setTextColor(getResources().getColor(R.color.color_white_50));
        view.setBackgroundResource(R.drawable.shape_bg_tag_r21_gray);
        // Tapping a chip reruns that search through the listener but does not move or re-add it in
        // the history.
        view.setOnClickListener((view1) -> {
            TextView button = (TextView) view1;
            if (listener != null)
                listener.onSearch(button.getText().toString());
        });
        return view;
    }

    @Override
    public int onCreateView() {
        return R.layout.fragment_essay_search;
    }

    @Override
    protected Class getViewModelClass() {
        return null;
    }
}
