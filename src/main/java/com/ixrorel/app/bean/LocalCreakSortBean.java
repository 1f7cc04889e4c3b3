/*
 * Extends CreakSortBean with a list of CreakBean, held through plain accessors.
 */
package com.ixrorel.app.bean;

import android.os.Parcel;

import java.util.List;

/**
 * 创作集排序列表 用于排序用的，加载本地的
 */
public class LocalCreakSortBean extends CreakSortBean{

    public LocalCreakSortBean() {
    }

    /**
     * Reads only what the super constructor reads, so creakBeans starts out null here.
     */
    protected LocalCreakSortBean(Parcel in) {
        super(in);
    }

    public List<CreakBean> getCreakBeans() {
        return creakBeans;
    }

    public void setCreakBeans(List<CreakBean> creakBeans) {
        this.creakBeans = creakBeans;
    }

    private List<CreakBean> creakBeans;


}
