/*
 * Lists the creaks attached to one text, page by page, reusing the adapter, refresh layout and
 * empty view inherited from PersonalCreaksFragment. newInstance packs the text's bean and a list
 * type into the arguments, and onCreate unpacks them. requestMineCreaks then builds a
 * GetTextCreakListTask whose boolean flag is true only for type 1.
 */
package com.ixrorel.app.fragments;

import android.os.Bundle;
import android.view.View;

import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.app.network.GetTextCreakListTask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;

public class OriginalCreakFragment extends PersonalCreaksFragment {

    /**
     * The type value that selects createOriginalRequest; any other type uses createOtherRequest.
     */
    private static int TYPE_ORIGINAL = 1;

    /**
     * Unpacked in onCreate; requestMineCreaks needs it non-null to read the text id.
     */
    private CreakBean creakBean;

    public static OriginalCreakFragment newInstance(CreakBean creakBean, int type) {
        OriginalCreakFragment originalCreakFragment = new OriginalCreakFragment();
        Bundle args = new Bundle();
        args.putParcelable("creak_bean", creakBean);
        args.putInt("type", type);
        originalCreakFragment.setArguments(args);
        return originalCreakFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            creakBean = getArguments().getParcelable("creak_bean");
            type = getArguments().getInt("type");
        }
    }

    @Override
    public void requestMineCreaks(boolean isRefresh) {
        if (isRefresh) {
            // The page is reset to 0 and pre-incremented below, so a refresh sends page 1 and each
            // following load-more sends 2, 3 and so on.
            page = 0;
        }
        FormTask<ResponseDataBean<CreakBean>> pagedRequest;
        if (type == TYPE_ORIGINAL) {
            pagedRequest = createOriginalRequest(isRefresh);
        } else {
            pagedRequest = createOtherRequest(isRefresh);
        }
        pagedRequest.addParams("textId", creakBean.getTextId());
        pagedRequest.addParams("page", String.valueOf(++page));
        pagedRequest.addParams("limit", "30");
        pagedRequest.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<CreakBean>>() {
            private boolean refreshing;

            @Override
            public void onComplete(boolean refresh) {
                // Remembered so that onSuccess can choose between replacing and appending; only a
                // refresh stops the spinner.
                refreshing = refresh;
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<CreakBean> pageResult) {
                if (refreshing) {
                    mAdapter.clear();
                }
                mAdapter.addAll(pageResult.getList());
                mAdapter.setCanLoading(pageResult.haveMore());
                mAdapter.notifyDataSetChanged();
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                mAdapter.setCanLoading(false);
                // The empty view is shown only when the failure leaves no creaks in the list.
                if (mAdapter.size() == 0 && emptyView.getVisibility() != View.VISIBLE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        compositeDisposable.add(HttpClient.getInstance().startRequest(pagedRequest));
    }

    /**
     * Protected factory methods, so a subclass can supply a different task for each type.
     */
    protected FormTask<ResponseDataBean<CreakBean>> createOriginalRequest(boolean isRefresh) {
        return new GetTextCreakListTask(isRefresh, true);
    }

    protected FormTask<ResponseDataBean<CreakBean>> createOtherRequest(boolean isRefresh) {
        return new GetTextCreakListTask(isRefresh, false);
    }
}
