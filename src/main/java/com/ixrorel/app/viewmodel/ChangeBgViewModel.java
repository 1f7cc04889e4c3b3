/*
 * Holds the background-changing screen's selection state as LiveData, so every component that gets
 * this same ViewModel instance can observe the others' changes. Each getter returns the mutable
 * LiveData itself, so any holder can both set and observe it. Nothing here keeps the four values
 * consistent with one another.
 */
package com.ixrorel.app.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.ixrorel.app.bean.record.ChangeBgBean;

/**
 * 更换背景页与其各个 Fragment 共享的选择状态（作用域为 Activity）
 */
public class ChangeBgViewModel extends ViewModel {

    /**
     * 选中的背景，null 表示不使用背景
     */
    private final MutableLiveData<ChangeBgBean> bgLiveData = new MutableLiveData<>();
    /**
     * 选中项所在页面（标签或搜索词）与位置
     */
    private final MutableLiveData<BgItem> itemLiveData = new MutableLiveData<>();
    /**
     * 点击历史搜索词时填入搜索框的文字
     */
    private final MutableLiveData<String> nameLiveData = new MutableLiveData<>();
    /**
     * 搜索是否有结果在显示
     */
    private final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();

    public MutableLiveData<ChangeBgBean> getBgLiveData() {
        return bgLiveData;
    }

    public MutableLiveData<BgItem> getItemLiveData() {
        return itemLiveData;
    }

    public MutableLiveData<String> getNameLiveData() {
        return nameLiveData;
    }

    public MutableLiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    /**
     * 选中项：所在页面的标签与在该页列表中的位置
     */
    public static class BgItem {
        /**
         * label and index identify an item only together: the same index under another label is a
         * different item.
         */
        private final String label;
        private final int index;

        /**
         * Immutable; changing the selection means setting a new BgItem on itemLiveData.
         */
        public BgItem(String label, int index) {
            this.label = label;
            this.index = index;
        }

        public String getLabel() {
            return label;
        }

        public int getIndex() {
            return index;
        }
    }
}
