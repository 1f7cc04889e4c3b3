/*
 * Fetches the creak category list and caches the raw reply text in SystemDefaults, so getCacheData
 * can rebuild the list from the last stored reply.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.bean.CreakSortBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.cache.SystemDefaults;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class GetCreakSortTask extends FormTask<ResponseDataBean<CreakSortBean>> {
    private static final String KEY = "cache_creak_sort";

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // The raw text is stored before it is parsed, so a reply that fails to parse still
        // replaces the cache.
        String content = print(reader);

        SystemDefaults.getInstance().setValue(KEY, content);

        responseBean = analysisResponse(content);
    }

    private ResponseBean<ResponseDataBean<CreakSortBean>> analysisResponse(String content) {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<CreakSortBean>>>() {
        }.getType();

        return GsonUtil.createGson().fromJson(content, type);
    }

    /**
     * Returns null unless the cached reply parses with a result of 1. With nothing cached, the
     * "{}" fallback has no result field, and any parse exception is caught and also yields null.
     */
    public ResponseDataBean<CreakSortBean> getCacheData() {
        ResponseDataBean<CreakSortBean> dataBeans = null;
        try {
            ResponseBean<ResponseDataBean<CreakSortBean>> responseBean
                    = analysisResponse(SystemDefaults.getInstance().getValue(KEY, "{}"));
            if (responseBean != null && responseBean.getResult() == 1) {
                dataBeans = responseBean.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataBeans;
    }

    @Override
    protected String getPath() {
        return "/ixrorel/creak/getCategoryList";
    }
}
