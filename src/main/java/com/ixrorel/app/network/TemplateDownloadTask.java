/*
 * Downloads a template into the app temp directory under the MD5 of its URL, so one URL always
 * maps to one file.
 */
package com.ixrorel.app.network;

import android.content.Context;

import com.ixrorel.app.library.network.task.OssDownloadTask;
import com.ixrorel.app.library.util.FileDirUtil;
import com.ixrorel.basic.utils.MD5;

import java.io.File;

/**
 * 下载素材模板到临时目录，文件名为地址的 MD5；已下载且校验一致时不再重复下载
 */
public class TemplateDownloadTask extends OssDownloadTask {

    public TemplateDownloadTask(Context context, String url) {
        super(url, new File(FileDirUtil.tmpDir(context), MD5.encode(url)));
    }
}
