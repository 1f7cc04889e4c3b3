/*
 * Music search variant of BaseSearchFragment. It supplies the two network hooks the base class
 * calls, one for keyword tips and one for full results, and hands each reply back through
 * setTipsData or setSearchData.
 */
package com.ixrorel.app.fragments.search;

import com.ixrorel.app.bean.MusicBean;
import com.ixrorel.app.bean.search.TipBean;
import com.ixrorel.app.network.search.GetMusicTipTask;
import com.ixrorel.app.network.search.SearchMusicTask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;

public class MusicSearchFragment extends BaseSearchFragment{
    { mCurrentType = SEARCH_TYPE_MUSIC; }   // 各自的搜索历史

    @Override
    protected void getTips(String key) {
        GetMusicTipTask getEssayTipsTask = new GetMusicTipTask();
        getEssayTipsTask.addParams("keyword",key);
        getEssayTipsTask.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<TipBean>>() {
            @Override
            public void onSuccess(ResponseDataBean<TipBean> responseDataBean) {
                // Passes the tip list back together with the key that produced it.
                setTipsData(responseDataBean.getList(),key);
            }

            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onComplete(boolean success) {

            }
        });
        // The request is started without being added to compositeDisposable.
        HttpClient.getInstance().startRequest(getEssayTipsTask);
    }

    @Override
    protected void getSearch(String keyword) {
        SearchMusicTask searchEssayTips = new SearchMusicTask();
        searchEssayTips.addParams("keyword",keyword);
        searchEssayTips.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<MusicBean>>() {
            @Override
            public void onSuccess(ResponseDataBean<MusicBean> responseDataBean) {
                setSearchData(responseDataBean.getList());
            }

            @Override
            public void onFailure(int code, String message) {
                // A failed search still reports back, with null as the list, whereas a failed tip
                // request reports nothing.
                setSearchData(null);
            }

            @Override
            public void onComplete(boolean success) {

            }
        });
        HttpClient.getInstance().startRequest(searchEssayTips);
    }

}
