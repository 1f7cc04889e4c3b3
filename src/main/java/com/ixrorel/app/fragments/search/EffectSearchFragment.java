/*
 * Search fragment for sound effects; it sets the search type to the effect constant and fills the
 * base class's two hooks with network requests. getTips sends the keyword to the effect-tip
 * endpoint and passes the returned list to setTipsData. getSearch sends it to the effect-search
 * endpoint and passes results to setSearchData. Both requests go through the shared HttpClient
 * instance.
 */
package com.ixrorel.app.fragments.search;

import com.ixrorel.app.bean.MusicBean;
import com.ixrorel.app.bean.search.TipBean;
import com.ixrorel.app.network.search.GetEffectTipTask;
import com.ixrorel.app.network.search.SearchEffectTask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;

/**
 * 音效搜索
 */

public class EffectSearchFragment extends BaseSearchFragment {
    { mCurrentType = SEARCH_TYPE_EFFECT; }   // 各自的搜索历史
    @Override
    protected void getTips(final String key) {
        GetEffectTipTask getEffectTipTask = new GetEffectTipTask();
        getEffectTipTask.addParams("keyword",key);
        getEffectTipTask.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<TipBean>>() {
            @Override
            public void onSuccess(ResponseDataBean<TipBean> model) {
                // key goes to the adapter along with the list as its keyword.
                setTipsData(model.getList(),key);
            }

            // Failures are ignored, so the list keeps whatever it showed before.
            @Override
            public void onFailure(int errCode, String errMsg) {

            }

            @Override
            public void onComplete(boolean ok) {

            }
        });
        HttpClient.getInstance().startRequest(getEffectTipTask);
    }

    @Override
    protected void getSearch(String key) {
        SearchEffectTask searchEffectTask = new SearchEffectTask();
        searchEffectTask.addParams("keyword",key);
        searchEffectTask.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<MusicBean>>() {
            @Override
            public void onSuccess(ResponseDataBean<MusicBean> model) {
                // The base class shows the list and hides the keyboard; a null list only shows the
                // existing list.
                setSearchData(model.getList());

            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }

            @Override
            public void onComplete(boolean ok) {

            }
        });
        HttpClient.getInstance().startRequest(searchEffectTask);
    }
}
