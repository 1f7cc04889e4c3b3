/*
 * Holds the recording length limits that Gson reads from the server. Callers compare a recording
 * against both values.
 */
package com.ixrorel.app.bean.record;

import com.google.gson.annotations.SerializedName;

/**
 * 录音配置（时长为毫秒）
 */
public class RecordConfigBean {

    /**
     * A key missing from the JSON leaves its duration at 0; nothing here checks that the minimum
     * is below the maximum.
     */
    @SerializedName("maxDuration")
    private long maxDuration;// 最大录音时长
    @SerializedName("minDuration")
    private long minDuration;// 最短录音时长

    public long getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public long getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(long minDuration) {
        this.minDuration = minDuration;
    }
}
