/*
 * Serves search history lists by type from SearchHistoryRepository and forwards inserts and
 * per-type deletes to it. Each getAllBeans call replaces mAllBeans, so insert and deleteAll adjust
 * only the list from the latest call before writing to the repository.
 */
package com.ixrorel.app.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.ixrorel.app.bean.search.SearchHistoryBean;
import com.ixrorel.app.db.SearchHistoryRepository;

import java.util.List;

/**
 * 搜索历史的 ViewModel
 */
public class SearchHistoryViewModel extends AndroidViewModel {

    private SearchHistoryRepository mRepository;
    /**
     * Holds the LiveData returned by the most recent getAllBeans call and stays null until that
     * call.
     */
    private LiveData<List<SearchHistoryBean>> mAllBeans;

    public SearchHistoryViewModel(@NonNull Application application) {
        super(application);
        mRepository = new SearchHistoryRepository(application);
    }

    /**
     * 获取搜索类型的历史记录
     *
     * @param type 搜索类型
     * @return SearchHistoryBean
     */
    public LiveData<List<SearchHistoryBean>> getAllBeans(int type) {
        mAllBeans = mRepository.getHistoryByType(type);
        return mAllBeans;
    }

    /**
     * 插入一条数据
     *
     * @param searchHistoryBean 搜索历史
     */
    public void insert(SearchHistoryBean searchHistoryBean) {
        // The current list is changed in place and setValue is not called. When no list has loaded
        // yet, only the repository insert happens.
        if (mAllBeans != null && mAllBeans.getValue() != null) {
            // 更改LiveData数据
            mAllBeans.getValue().add(searchHistoryBean);
        }
        mRepository.insert(searchHistoryBean);
    }

    /**
     * 删除某个类型的搜索历史
     */
    public void deleteAll(int type) {
        if (mAllBeans != null && mAllBeans.getValue() != null) {
            mAllBeans.getValue().clear();
        }
        mRepository.delete(type);
    }

}
