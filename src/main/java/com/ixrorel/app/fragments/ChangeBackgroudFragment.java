/*
 * Shows a three-column grid of background covers, fetched page by page for one tag, and lets the
 * user pick at most one of them. The tag title and text content come from the fragment arguments
 * and are sent with every request. Pull-to-refresh reloads page 1, and the adapter's load-more
 * callback asks for the next page. A tap toggles the cover's selected flag and publishes the
 * choice through a view model scoped to the activity, so other fragments of that activity see it.
 * When a choice whose label differs from this grid's title arrives, this grid drops its own
 * highlight.
 */
package com.ixrorel.app.fragments;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.ChangeBgAdapter;
import com.ixrorel.app.bean.record.ChangeBgBean;
import com.ixrorel.app.network.GetPhotonBgTask;
import com.ixrorel.app.viewmodel.ChangeBgViewModel;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.basic.recycler.GridSpacesDecoration;
import com.ixrorel.basic.recycler.OnItemClickListener;
import com.ixrorel.basic.recycler.OnLoadingListener;
import com.ixrorel.basic.ui.BasicFragment;
import com.ixrorel.basic.utils.UIUtils;

/**
 * <p>
 * 换背景封面
 * </p>
 */
public class ChangeBackgroudFragment extends BasicFragment {

    private RecyclerView recyclerView;
    private ChangeBgAdapter adapter;
    private ChangeBgViewModel viewModel;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;

    private String title;
    private String content;
    /**
     * Adapter index of the highlighted cover, or -1 when none is highlighted; after a second tap
     * unselects a cover, it still holds that cover's index.
     */
    private int selectedPosition = -1;
    /**
     * Page number sent with the next request, starting at 1; refresh resets it to 1 and load-more
     * increments it before calling loadData.
     */
    private int page = 1;

    @Override
    protected void onFindView() {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recylcerview);
        emptyView = rootView.findViewById(R.id.list_empty_view);
    }

    @Override
    protected void onInitView() {
        // Scoped to the activity rather than the fragment, so every fragment of that activity gets
        // the same instance and the same LiveData objects.
        viewModel = ViewModelProviders.of(getActivity()).get(ChangeBgViewModel.class);
        adapter = new ChangeBgAdapter();
        recyclerView.setAdapter(adapter);

        final GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setSpanSizeLookup(new android.support.v7.widget.GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Index size() lies one past the last cover and takes all 3 columns; every cover
                // takes 1.
                return position == adapter.size() ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacesDecoration(3, (int) UIUtils.dip2px(context, 3), false));
    }

    @Override
    protected void onSetListener() {
        viewModel.getItemLiveData().observe(this, new Observer<ChangeBgViewModel.BgItem>() {
            @Override
            public void onChanged(@Nullable ChangeBgViewModel.BgItem bgItem) {
                // Nothing is highlighted here, or the selection was removed, so there is nothing
                // to undo.
                if (selectedPosition == -1 || bgItem == null) {
                    return;
                }
                // A different label means a cover was chosen in another grid, so the local
                // highlight is cleared and redrawn and only one cover looks selected.
                if (!bgItem.getLabel().equals(title)) {
                    if (adapter.getItem(selectedPosition) != null) {
                        adapter.getItem(selectedPosition).setmIsSelcet(false);
                        adapter.notifyItemChanged(selectedPosition);
                        selectedPosition = -1;
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData(true);
            }
        });
        adapter.setLoadingListener(new OnLoadingListener() {
            @Override
            public void onLoadMore() {
                page++;
                loadData(false);
            }
        });
        adapter.setOnItemClickListener(recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                ChangeBgBean changeBgBean = adapter.getItem(index);
                if (changeBgBean == null) {
                    return;
                }
                // Unhighlight the previous cover before handling the new one. Example: cover 2 is
                // selected and cover 5 is tapped; cover 2 is unflagged and redrawn, cover 5 is
                // flagged and published, and selectedPosition becomes 5.
                if (selectedPosition != -1 && selectedPosition != index) {
                    if (adapter.getItem(selectedPosition) != null) {
                        adapter.getItem(selectedPosition).setmIsSelcet(false);
                        adapter.notifyItemChanged(selectedPosition);
                    }
                }
                // A second tap on the selected cover unselects it and publishes null to both
                // LiveData objects.
                if (changeBgBean.ismIsSelcet()) {
                    changeBgBean.setmIsSelcet(false);
                    // 不使用背景
                    viewModel.getItemLiveData().setValue(null);
                    viewModel.getBgLiveData().setValue(null);
                } else {
                    // The BgItem carries this grid's title and the index, which lets the observers
                    // in other grids tell that the choice is not theirs.
                    viewModel.getItemLiveData().setValue(new ChangeBgViewModel.BgItem(title, index));
                    viewModel.getBgLiveData().setValue(changeBgBean);
                    changeBgBean.setmIsSelcet(true);
                }
                selectedPosition = index;
                adapter.notifyItemChanged(index);
            }
        });
        // 滑动时停止加载图片
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (adapter != null) {
                            adapter.setScrollIdle(true);
                        }
                        // While the list drags or settles, the adapter is told it is not idle and
                        // Fresco's image pipeline is paused; both are restored once scrolling is
                        // idle.
                        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (adapter != null) {
                            adapter.setScrollIdle(false);
                        }
                        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        if (adapter != null) {
                            adapter.setScrollIdle(false);
                        }
                        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });
    }

    @Override
    protected void onRequestData() {
        // Arguments must be set, or getArguments() returns null and this throws; the title and
        // content read here stay fixed for every later request.
        title = getArguments().getString("title");
        content = getArguments().getString("content");
        loadData(false);
    }

    /**
     * Requests one page of 30 covers for the current title, text and page number.
     */
    private void loadData(final boolean isRefresh) {
        GetPhotonBgTask pagedRequest = new GetPhotonBgTask();
        pagedRequest.addParams("tags", title);
        pagedRequest.addParams("text", content);
        pagedRequest.addParams("page", String.valueOf(page));
        pagedRequest.addParams("limit", "30");
        pagedRequest.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<ChangeBgBean>>() {
            // Set in onComplete from isRefresh; onSuccess relies on onComplete having run first to
            // know whether to replace the list or append to it.
            private boolean refreshing;

            @Override
            public void onComplete(boolean refresh) {
                refreshing = isRefresh;
                // The spinner is stopped after every request, load-more included.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(ResponseDataBean<ChangeBgBean> pageResult) {
                if (refreshing) {
                    // A refresh replaces the list; a load-more appends to it.
                    adapter.clear();
                }
                adapter.addAll(pageResult.getList());
                adapter.notifyDataSetChanged();
                // haveMore decides whether the adapter may fire onLoadMore again.
                adapter.setCanLoading(pageResult.haveMore());
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                // After a failure, no further page is loaded automatically, and the empty view
                // appears only when no covers are shown at all.
                adapter.setCanLoading(false);
                if (adapter.size() == 0 && emptyView.getVisibility() != View.VISIBLE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        // The request's disposable joins the fragment's compositeDisposable with its other
        // requests.
        compositeDisposable.add(HttpClient.getInstance().startRequest(pagedRequest));
    }

    @Override
    public int onCreateView() {
        return R.layout.fragment_change_backgroud;
    }

    @Override
    protected Class getViewModelClass() {
        // Returns null; the fragment works with the activity-scoped view model fetched in
        // onInitView instead.
        return null;
    }
}
