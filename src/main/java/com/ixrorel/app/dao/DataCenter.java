/*
 * Eager singleton that builds network tasks for the quote lists (by category, recommended,
 * followed, and ranking) and for the category list, then hands each task to the shared HttpClient.
 * The methods return nothing, and callers get results only through the listener they pass in. None
 * of the methods keeps the value returned by startRequest.
 */
package com.ixrorel.app.dao;

import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.bean.CreakSortBean;
import com.ixrorel.app.listener.impl.index.RequestCreakSortListener;
import com.ixrorel.app.network.GetCreakListForFollowTask;
import com.ixrorel.app.network.GetCreakListForRankingTask;
import com.ixrorel.app.network.GetCreakListForSortTask;
import com.ixrorel.app.network.GetCreakSortTask;
import com.ixrorel.app.network.GetCreaksForRecommendTask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;

import java.util.List;

public class DataCenter {

    /**
     * 单例模式
     */
    private static final DataCenter dataCenter = new DataCenter();

    private DataCenter() {
    }

    public static DataCenter getInstance() {
        return dataCenter;
    }

    /**
     * 获取某一类型的朗诵语录
     *
     * @param id       分类Id
     * @param close    是否已关闭page页
     * @param page     page
     * @param listener 监听
     */
    public void getCreaks4Sort(boolean close, long id, int page, BasicInternalTask.ResponseListener<ResponseDataBean<CreakBean>> listener) {
        // The boolean goes straight into the task constructor, so its effect depends on the task
        // class. The id and page are sent as string parameters, for example categoryId "12" and
        // page "2".
        GetCreakListForSortTask task = new GetCreakListForSortTask(close);
        task.setListener(listener);
        task.addParams("categoryId", String.valueOf(id));
        task.addParams("page", String.valueOf(page));
        HttpClient.getInstance().startRequest(task);
    }

    /**
     * 获取推荐的语录
     *
     * @param close    是否已关闭page页
     * @param page     page
     * @param listener 监听
     */
    public void getCreaks4Recommend(boolean close, int page, BasicInternalTask.ResponseListener<ResponseDataBean<CreakBean>> listener) {
        GetCreaksForRecommendTask task = new GetCreaksForRecommendTask(close);
        task.setListener(listener);
        task.addParams("page", String.valueOf(page));
        HttpClient.getInstance().startRequest(task);
    }

    /**
     * Same shape as the other list calls, except that the flag passed to the task is named delayed
     * here.
     */
    public void getCreaks4Follow(boolean delayed, int page, BasicInternalTask.ResponseListener<ResponseDataBean<CreakBean>> listener) {
        GetCreakListForFollowTask task = new GetCreakListForFollowTask(delayed);
        task.setListener(listener);
        task.addParams("page", String.valueOf(page));
        HttpClient.getInstance().startRequest(task);
    }

    /**
     * 获取排行榜的语录
     *
     * @param close    是否已关闭page页
     * @param page     page
     * @param listener 监听
     */
    public void getCreaks4Ranking(boolean close, int page, BasicInternalTask.ResponseListener<ResponseDataBean<CreakBean>> listener) {
        GetCreakListForRankingTask task = new GetCreakListForRankingTask(close);
        task.setListener(listener);
        task.addParams("page", String.valueOf(page));
        HttpClient.getInstance().startRequest(task);
    }

    /**
     * 获取语录分类
     *
     * @param listener 监听
     */
    public void requestCreakSort(BasicInternalTask.ResponseListener<List<CreakSortBean>> listener) {
        GetCreakSortTask task = new GetCreakSortTask();
        // When cached categories exist, the listener receives them synchronously, before the
        // request is sent. In that case the task is still started but is given no listener here.
        // Without a cache, RequestCreakSortListener wraps the caller's listener and receives the
        // response.
        ResponseDataBean<CreakSortBean> cacheData = task.getCacheData();
        if (cacheData != null) {
            listener.onSuccess(cacheData.getList());
        } else {
            task.setListener(new RequestCreakSortListener(listener));
        }
        HttpClient.getInstance().startRequest(task);
    }
}
