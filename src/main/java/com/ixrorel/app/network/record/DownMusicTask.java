/*
 * Sets up a download of a music or effect audio file into the app's temp directory. The local file
 * is named from the MD5 of its URL plus ".aac", and that path is written back into the MusicBean.
 */
package com.ixrorel.app.network.record;

import android.content.Context;

import com.ixrorel.app.bean.MusicBean;
import com.ixrorel.app.library.network.task.OssDownloadTask;
import com.ixrorel.app.library.util.FileDirUtil;
import com.ixrorel.basic.utils.MD5;

import java.io.File;

/**
 * 下载音乐
 */
public class DownMusicTask extends OssDownloadTask {

    public DownMusicTask(Context context, MusicBean musicBean) {
        // Type 2 selects the effect URL and any other type selects the audio URL; the branch below
        // repeats the same choice to name the file.
        super(musicBean.getType() == 2 ? musicBean.getEffectUrl() : musicBean.getAudioUrl(), null);
        File tmpDir = FileDirUtil.tmpDir(context);
        // If the temp directory is null or cannot be created, the constructor returns early and
        // leaves both file and realPath unset.
        if (tmpDir == null) {
            return;
        }
        if (!tmpDir.exists() && !tmpDir.mkdirs()) {
            return;
        }
        if (musicBean.getType() == 2) {
            file = new File(tmpDir, MD5.encode(musicBean.getEffectUrl()) + ".aac");
        } else {
            file = new File(tmpDir, MD5.encode(musicBean.getAudioUrl()) + ".aac");
        }
        musicBean.setRealPath(file.getPath());
    }
}
