/*
 * Downloads a sound-effect aac to a temporary file, decodes it into the effect bean's cache file,
 * and then removes the temporary aac. The position and bean are kept for subclasses, which
 * implement the progress callbacks.
 */
package com.ixrorel.app.network;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;

import com.ixrorel.app.bean.record.VoiceEditEffectBean;
import com.ixrorel.app.library.util.FileDirUtil;
import com.ixrorel.app.media.factory.TransformFactory;
import com.ixrorel.basic.net.task.SimpleDownloadTask;
import com.ixrorel.basic.utils.MD5;
import com.ixrorel.media.Configure;
import com.ixrorel.media.Transform;

import java.io.File;

import okhttp3.Response;

public abstract class DownEffectTask extends SimpleDownloadTask {

    protected int position;
    protected VoiceEditEffectBean editEffectBean;

    public DownEffectTask(Context context, int position, VoiceEditEffectBean effectBean) {
        super(effectBean.getUrl(), null);

        this.position = position;
        this.editEffectBean = effectBean;

        // The temporary name is MD5.encode of the effect URL plus .aac, placed in the app's tmp
        // directory.
        file = new File(FileDirUtil.tmpDir(context), MD5.encode(effectBean.getUrl()) + ".aac");
    }

    @Override
    public abstract void onProgressChanged(long position);

    @Override
    public abstract void onStart(long size);

    @Override
    public void onResponse(Response response) throws Exception {
        if (file == null) {
            return;
        }

        // An existing temporary file counts as already downloaded. Its length is reported as size
        // and progress, and no decode runs.
        if (file.exists()) {
            onStart(file.length());
            onProgressChanged(file.length());
        } else {
            // If this download throws, the exception leaves before the try below. No decode runs
            // and the temporary file is not deleted.
            super.onResponse(response);

            Configure configure = new Configure();
            configure.setSampleRateInHz(44100);
            configure.setChannel(2);
            configure.setAudioFormat(AudioFormat.ENCODING_PCM_16BIT);
            // The decode settings are 44100 Hz, two channels and 16-bit PCM. The buffer is the
            // minimum AudioRecord size for that stereo format.
            configure.setBufferSizeInBytes(AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT));

            Transform transform = TransformFactory.aac2lvm(configure);
            try {
                transform.setInputFile(file);
                transform.setOutputFile(new File(editEffectBean.getCacheFile()));
                transform.start();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed decode leaves no cache file, so the download counts as failed.
                new File(editEffectBean.getCacheFile()).delete();
            } finally {
                // 删除文件
                file.delete();
            }
        }
    }
}
