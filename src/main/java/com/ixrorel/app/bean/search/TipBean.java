/*
 * Holds one search hint text as Gson reads it from the tips key.
 */
package com.ixrorel.app.bean.search;

import com.google.gson.annotations.SerializedName;

/**
 * 搜索提示
 */
public class TipBean {

    @SerializedName("tips")
    private String tips;

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
