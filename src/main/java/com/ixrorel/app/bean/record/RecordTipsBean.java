/*
 * Reads the tip title from either the title or the tital key; serializing always writes it as
 * title.
 */
package com.ixrorel.app.bean.record;

import com.google.gson.annotations.SerializedName;

/**
 * 录音页的提示
 */
public class RecordTipsBean {

    @SerializedName(value = "title", alternate = {"tital"})
    private String tital;

    public String getTital() {
        return tital;
    }

    public void setTital(String tital) {
        this.tital = tital;
    }
}
