/*
 * Base listener for OSS music downloads. It keeps the list position and MusicBean for subclasses
 * and leaves onStart and onDeleteHistory empty, so subclasses need not implement those two.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.bean.MusicBean;
import com.ixrorel.app.library.network.task.OssDownloadTask;

import java.io.File;

public abstract class DownMusicListener implements OssDownloadTask.DownloadListener {

    protected int position;
    protected MusicBean musicBean;

    protected DownMusicListener(int position, MusicBean musicBean) {
        this.position = position;
        this.musicBean = musicBean;
    }

    @Override
    public void onStart(String path, File file) {
    }

    @Override
    public void onDeleteHistory(boolean del) {
    }
}
