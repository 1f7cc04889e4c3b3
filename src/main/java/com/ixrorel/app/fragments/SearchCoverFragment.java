/*
 * Searches background covers by keyword and keeps recent keywords as tappable tags. Up to nine
 * keywords are stored, newest first, as a JSON array in SystemDefaults and are restored when the
 * view is built. search() records the keyword and loads page 1 into a three-column grid;
 * pull-to-refresh and load-more reuse that keyword, and the history tags are hidden once results
 * or a failure arrive. Selecting a cover publishes it through the activity-scoped
 * ChangeBgViewModel, whose loading LiveData is set from the search outcome.
 */
package com.ixrorel.app.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.ChangeBgAdapter;
import com.ixrorel.app.bean.record.ChangeBgBean;
import com.ixrorel.app.network.GetPhotonBgTask;
import com.ixrorel.app.viewmodel.ChangeBgViewModel;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.cache.SystemDefaults;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.gson.GsonUtil;
import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.basic.recycler.GridSpacesDecoration;
import com.ixrorel.basic.recycler.OnItemClickListener;
import com.ixrorel.basic.recycler.OnLoadingListener;
import com.ixrorel.basic.ui.BasicFragment;
import com.ixrorel.basic.utils.UIUtils;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SearchCoverFragment extends BasicFragment {

    /**
     * Preference key under which the history list is saved as a JSON array.
     */
    private static final String HISTORY_KEY = "COVER_SEARCH_HISTORY";

    private TextView clearAllView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ChangeBgAdapter adapter;
    private FlexboxLayout tagLayout;
    /**
     * Newest keyword first and at most nine entries, kept in step with the saved JSON and the tag
     * views.
     */
    private List<String> history;
    private ChangeBgViewModel viewModel;

    /**
     * Current search term; null before the first search and after clearSearch.
     */
    private String keyword;
    private int page = 1;
    /**
     * Adapter index of the highlighted cover, or -1 when none is highlighted.
     */
    private int selectedPosition = -1;
    private String content;

    @Override
    protected void onFindView() {
        clearAllView = rootView.findViewById(R.id.tv_clear_all);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        emptyView = rootView.findViewById(R.id.tv_none);
        tagLayout = rootView.findViewById(R.id.flex_layout);
    }

    @Override
    protected void onInitView() {
        viewModel = ViewModelProviders.of(getActivity()).get(ChangeBgViewModel.class);
        // Falls back to an empty JSON array when nothing is saved, so on first use history is an
        // empty list and not null; it must be loaded before the two calls below, which read it.
        history = GsonUtil.createGson().fromJson(SystemDefaults.getInstance().getValue(HISTORY_KEY, "[]"), new TypeToken<List<String>>() {
        }.getType());
        refreshHistoryViews();
        updateHistoryVisibility(true);

        adapter = new ChangeBgAdapter();
        recyclerView.setAdapter(adapter);

        final GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setSpanSizeLookup(new android.support.v7.widget.GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer at index size() spans the whole row; covers take one of the 3
                // columns.
                return position == adapter.size() ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacesDecoration(3, (int) UIUtils.dip2px(context, 3), false));
    }

    @Override
    protected void onSetListener() {
        clearAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the tags, the list in memory and the saved copy;
                // updateHistoryVisibility(false) then hides the header because the list is now
                // empty.
                tagLayout.removeAllViews();
                history.clear();
                updateHistoryVisibility(false);
                // 保存到本地
                SystemDefaults.getInstance().setValue(HISTORY_KEY, GsonUtil.createGson().toJson(history));
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a keyword there is nothing to reload, so the spinner is just stopped.
                if (TextUtils.isEmpty(keyword)) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                page = 1;
                loadCovers(true);
            }
        });
        adapter.setLoadingListener(new OnLoadingListener() {
            @Override
            public void onLoadMore() {
                page++;
                loadCovers(false);
            }
        });
        adapter.setOnItemClickListener(recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                ChangeBgBean changeBgBean = adapter.getItem(index);
                if (changeBgBean == null) {
                    return;
                }
                // 取消上一次选中的项
                if (selectedPosition != -1 && selectedPosition != index) {
                    if (adapter.getItem(selectedPosition) != null) {
                        adapter.getItem(selectedPosition).setmIsSelcet(false);
                        // 通知上一次选中的项
                        adapter.notifyItemChanged(selectedPosition);
                    }
                }
                // Tapping the chosen cover again deselects it and publishes null; otherwise the
                // BgItem carries the keyword and index, and the bean is published as the
                // background.
                if (changeBgBean.ismIsSelcet()) {
                    changeBgBean.setmIsSelcet(false);
                    // 不使用背景
                    viewModel.getItemLiveData().setValue(null);
                    viewModel.getBgLiveData().setValue(null);
                } else {
                    viewModel.getItemLiveData().setValue(new ChangeBgViewModel.BgItem(keyword, index));
                    viewModel.getBgLiveData().setValue(changeBgBean);
                    changeBgBean.setmIsSelcet(true);
                }
                selectedPosition = index;
                adapter.notifyItemChanged(index);
            }
        });
    }

    @Override
    protected void onRequestData() {
        // Only the text content comes from the arguments; the keyword arrives later through
        // search().
        content = getArguments().getString("content");
    }

    /**
     * Starts a new search from page 1 and records the keyword in the history before loading.
     */
    public void search(String keyword) {
        page = 1;
        this.keyword = keyword;

        // 添加搜索历史
        addHistory(this.keyword);

        // 搜索
        loadCovers(true);
    }

    /**
     * Reacts only to an emptied input: the results are cleared, the history comes back and the
     * loading flag is set to false. A non-empty keyword does nothing until search() is called.
     */
    public void onKeywordChanged(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            clearSearch();
            updateHistoryVisibility(true);
            viewModel.getLoadingLiveData().setValue(false);
        }
    }

    public void clearSearch() {
        // With keyword null, a later pull-to-refresh is ignored.
        keyword = null;
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    private void loadCovers(final boolean isRefresh) {
        // 搜索
        if (isRefresh) {
            // The analytics event is sent only for first pages, meaning new searches and
            // pull-to-refresh, and not for load-more.
            MobclickAgent.onEvent(context.getApplicationContext(), "search", "图片搜索");
        }
        GetPhotonBgTask request = new GetPhotonBgTask();
        request.addParams("tags", keyword);
        request.addParams("text", content);
        request.addParams("page", String.valueOf(page));
        request.addParams("limit", "30");
        request.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<ChangeBgBean>>() {

            boolean refreshing;

            @Override
            public void onComplete(boolean refresh) {
                // The flag comes from isRefresh, not from the callback argument.
                refreshing = isRefresh;
                refreshLayout.setRefreshing(false);
                // The keyboard can only be hidden while the fragment is attached and some view
                // holds focus.
                if (getActivity() == null || getActivity().getCurrentFocus() == null) {
                    return;
                }
                // 隐藏键盘
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            @Override
            public void onSuccess(ResponseDataBean<ChangeBgBean> pageResult) {
                if (refreshing) {
                    // 是否是刷新
                    adapter.clear();
                }
                // Results replace both the history area and the "none" view.
                updateHistoryVisibility(false);
                emptyView.setVisibility(View.GONE);

                adapter.addAll(pageResult.getList());
                adapter.notifyDataSetChanged();
                adapter.setCanLoading(pageResult.haveMore());

                // Set to true after each page that loads successfully.
                viewModel.getLoadingLiveData().setValue(true);
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                updateHistoryVisibility(false);
                // 加载失败
                adapter.setCanLoading(false);
                // A failed new search clears the old results and shows the empty view; a failed
                // load-more keeps what is already shown.
                if (refreshing) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.VISIBLE);
                }
                // getItemCount may include the footer row, so this check can differ from
                // size().
                if (adapter.getItemCount() == 0) {
                    viewModel.getLoadingLiveData().setValue(false);
                }
            }
        });
        compositeDisposable.add(HttpClient.getInstance().startRequest(request));
    }

    private void addHistory(String keyword) {
        // A keyword already in the list is neither duplicated nor moved to the front.
        if (history.contains(keyword)) {
            return;
        }
        history.add(0, keyword);
        // Example: with nine keywords, inserting a tenth at index 0 makes the size 10, so the
        // oldest entry at index 9 is dropped and nine remain.
        if (history.size() == 10) {
            // 最多保留9个
            history.remove(9);
        }
        saveHistory();
    }

    /**
     * Writes the whole list back and rebuilds every tag from it.
     */
    private void saveHistory() {
        // 保存到本地
        SystemDefaults.getInstance().setValue(HISTORY_KEY, GsonUtil.createGson().toJson(history));
        // 刷新
        refreshHistoryViews();
    }

    private void updateHistoryVisibility(boolean isShow) {
        // An empty history stays hidden whatever isShow asks for; showing the history also hides
        // the empty view.
        if (history != null && history.size() == 0) {
            tagLayout.setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.tv_history_title).setVisibility(View.INVISIBLE);
            clearAllView.setVisibility(View.INVISIBLE);
        } else {
            tagLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
            rootView.findViewById(R.id.tv_history_title).setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
            clearAllView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
        if (isShow) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void refreshHistoryViews() {
        // Tags are rebuilt from scratch in list order, so the newest keyword comes first.
        tagLayout.removeAllViews();
        // The same LayoutParams object is passed for every tag.
        final FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = lp.rightMargin = (int) UIUtils.dip2px(context, 4);
        lp.bottomMargin = lp.rightMargin = (int) UIUtils.dip2px(context, 16);
        for (String keyword : history) {
            tagLayout.addView(createTagView(keyword), lp);
        }
    }

    private View createTagView(String text) {
        final int padding_12 = (int) UIUtils.dip2px(context, 12);
        final int padding_4 = (int) UIUtils.dip2px(context, 4);
        final int padding_5 = (int) UIUtils.dip2px(context, 4);
        TextView textView = new TextView(context);
        textView.setText(text);
        // 15sp text on the grey tag background, with 12dp horizontal and 4dp vertical padding.
        textView.setTextSize(15);
        textView.setPadding(padding_12, padding_4, padding_12, padding_5);
        textView.setTextColor(getResources().getColor(R.color.color_white_50));
        textView.setBackgroundResource(R.drawable.shape_bg_tag_r21_gray);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextView tv = (TextView) v;
                // The tag text goes to the name LiveData before the search starts; because the
                // keyword is already in the history, addHistory leaves the order unchanged.
                if (viewModel != null) {
                    viewModel.getNameLiveData().setValue(tv.getText().toString());
                }
                search(tv.getText().toString());
            }
        });
        return textView;
    }

    @Override
    public int onCreateView() {
        return R.layout.fragment_search_black;
    }

    @Override
    protected Class getViewModelClass() {
        // Returns null; the shared view model is fetched from the activity in onInitView.
        return null;
    }
}
