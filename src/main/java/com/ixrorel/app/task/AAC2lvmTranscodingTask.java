/*
 * A Runnable task whose run method has an empty body.
 */
package com.ixrorel.app.task;

/**
 * describe : 将AAC格式音频转码成lvm格式
 */
public class AAC2lvmTranscodingTask implements Runnable {

    @Override
    public void run() {
    }
}
