package com.ixrorel.app.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

/**
 * 搜索文字
 */
public class SearchInputViewModel extends ViewModel {

    private MutableLiveData<String> mutableLiveData;

    private MutableLiveData<Boolean> mutableLiveDataIsSearch;

    /**
     * 获取搜索文字
     */
    public LiveData<String> getText() {
        if (mutableLiveData == null) {
            mutableLiveData = new MutableLiveData<>();
        }
        return mutableLiveData;
    }

    /**
     * 获取是否搜索出结果
     * @return 是否搜索出结果
     */
    public LiveData<Boolean> getMutableLiveDataIsSearch() {
        if (mutableLiveDataIsSearch == null) {
            mutableLiveDataIsSearch = new MutableLiveData<>();
        }
        return mutableLiveDataIsSearch;
    }

    /**
     * 设置搜索文字
     */
    public void setText(String text) {
        // Like the other setters, this creates the holder when getText has not been called yet.
        if (mutableLiveData == null) {
            mutableLiveData = new MutableLiveData<>();
        }
        mutableLiveData.setValue(text);
    }

    /**
     * 设置是否搜索出结果
     * @param isSearch 是否搜索出结果
     */
    public void setMutableLiveDataIsSearch(boolean isSearch) {
        // Kept in a new holder if getMutableLiveDataIsSearch has never been called.
        if (mutableLiveDataIsSearch == null) {
            mutableLiveDataIsSearch = new MutableLiveData<>();
        }
        mutableLiveDataIsSearch.setValue(isSearch);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Only the text holder is released here; the search-result flag is kept.
        mutableLiveData = null;
    }
}
