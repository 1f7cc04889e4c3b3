/*
 * Shared base for the creak feed requests. It parses the reply as a page of FeedBean entries and
 * keeps only entries whose content type is 0. It parses each kept entry's content into a CreakBean
 * and returns a page of those; subclasses only supply the endpoint path.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.bean.FeedBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class GetCreakList extends FormTask<ResponseDataBean<CreakBean>> {
    public GetCreakList(boolean isRefresh) {
        super(isRefresh);
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type typeFeedResponseBean = new TypeToken<ResponseBean<ResponseDataBean<FeedBean>>>() {
        }.getType();

        Type typeCreakBean = new TypeToken<CreakBean>() {
        }.getType();

        ResponseBean<ResponseDataBean<FeedBean>> feedResponse = GsonUtil.createGson().fromJson(reader, typeFeedResponseBean);

        // Status fields are copied even when the list is empty, so callers still see the server's
        // result and messages.
        responseBean = new ResponseBean<>();
        responseBean.setExpireTime(feedResponse.getExpireTime());
        responseBean.setMsg(feedResponse.getMsg());
        responseBean.setErrMsg(feedResponse.getErrMsg());
        responseBean.setResult(feedResponse.getResult());

        // A null data or an empty list yields an empty page with a non-null list. Its count, page
        // and total keep the bean's defaults.
        if (feedResponse.getData() != null && feedResponse.getData().getList().size() > 0) {
            List<CreakBean> creakBeans = new ArrayList<>();
            for (FeedBean feedBean : feedResponse.getData().getList()) {
                // Other content types are dropped, so the page can hold fewer items than the
                // server sent. For example, with 10 feed entries of which 3 have type 1, the list
                // holds 7 while count and total are copied unchanged.
                if (feedBean.getContentType() == 0) {
                    CreakBean creakBean = GsonUtil.createGson().fromJson(feedBean.getContent(), typeCreakBean);
                    creakBeans.add(creakBean);
                }
            }

            ResponseDataBean<CreakBean> responseDataBean = new ResponseDataBean<>();
            responseDataBean.setCount(feedResponse.getData().getCount());
            responseDataBean.setLimit(feedResponse.getData().getLimit());
            responseDataBean.setList(creakBeans);
            responseDataBean.setPage(feedResponse.getData().getPage());
            responseDataBean.setTotal(feedResponse.getData().getTotal());

            responseBean.setData(responseDataBean);
        } else {
            ResponseDataBean<CreakBean> emptyData = new ResponseDataBean<>();
            emptyData.setList(new ArrayList<>());
            responseBean.setData(emptyData);
        }
    }


}
