/*
 * Adapts a network response wrapper to a listener that wants the plain list of creak sorts. Each
 * callback forwards to the wrapped listener only when one is set. Success unwraps getList(), and a
 * null list becomes a failure with code 0 and a no-data message, so the wrapped listener only ever
 * gets a non-null list on success.
 */
package com.ixrorel.app.listener.impl.index;

import com.ixrorel.app.bean.CreakSortBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.task.BasicInternalTask;

import java.util.List;

public class RequestCreakSortListener implements BasicInternalTask.ResponseListener<ResponseDataBean<CreakSortBean>> {

    private BasicInternalTask.ResponseListener<List<CreakSortBean>> listener;

    public RequestCreakSortListener(BasicInternalTask.ResponseListener<List<CreakSortBean>> listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(boolean refresh) {
        if (listener != null) {
            listener.onComplete(refresh);
        }
    }

    @Override
    public void onSuccess(ResponseDataBean<CreakSortBean> responseDataBean) {
        if (listener == null) {
            return;
        }
        // Only null counts as no data; an empty list still goes to onSuccess.
        if (responseDataBean.getList() == null) {
            listener.onFailure(0, "无数据");
            return;
        }
        listener.onSuccess(responseDataBean.getList());
    }

    @Override
    public void onFailure(int code, String content) {
        if (listener != null) {
            listener.onFailure(code, content);
        }
    }
}
