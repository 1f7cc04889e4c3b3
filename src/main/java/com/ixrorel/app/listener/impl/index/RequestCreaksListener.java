/*
 * Implements the response callbacks for a creak-list request and stores, at construction, a
 * listener that expects a plain list of creaks. Each callback body here is empty, so no
 * completion, result or failure is passed on to that stored listener.
 */
package com.ixrorel.app.listener.impl.index;

import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.task.BasicInternalTask;

import java.util.List;

public class RequestCreaksListener implements BasicInternalTask.ResponseListener<ResponseDataBean<CreakBean>> {

    private BasicInternalTask.ResponseListener<List<CreakBean>> listener;

    public RequestCreaksListener(BasicInternalTask.ResponseListener<List<CreakBean>> listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(boolean finish) {
    }

    @Override
    public void onSuccess(ResponseDataBean<CreakBean> responseDataBean) {
    }

    @Override
    public void onFailure(int code, String content) {

    }
}
