/*
 * Holds the two files of one recording, named lvm and aac, together with a total duration. The
 * constructor takes only the files, so totalDuration stays 0 until setTotalDuration is called.
 */
package com.ixrorel.app.bean.record;

import java.io.File;

public class RecordCacheBean {

    private File lvm;
    private File aac;
    private long totalDuration; // 总时长;

    public RecordCacheBean(File lvm, File aac){
        this.lvm = lvm;
        this.aac = aac;
    }

    public File getLvm() {
        return lvm;
    }

    public void setLvm(File lvm) {
        this.lvm = lvm;
    }

    public File getAac() {
        return aac;
    }

    public void setAac(File aac) {
        this.aac = aac;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }
}
