/*
 * Reuses the launch media downloader for the cover URL, so the file is named by that URL's MD5.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.bean.LaunchMediaBean;

/**
 * 缓存启动声音的封面图（cover）到指定目录
 */
public abstract class LaunchMediaCacheTask extends LaunchMediaDownloadTask {

    public LaunchMediaCacheTask(LaunchMediaBean launchMedia, String dir) {
        super(launchMedia.getCover(), dir);
    }
}
