/*
 * Fetches a list of background music and, when the reply's result is 1, marks each track and links
 * it to a saved local copy if one exists. The Context passed to the constructor is used only to
 * locate the app's external music directory during parsing.
 */
package com.ixrorel.app.network;

import android.content.Context;
import android.os.Environment;

import com.ixrorel.app.bean.MusicBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.ixrorel.basic.utils.MD5;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Reader;
import java.lang.reflect.Type;

public class GetMusicsDetailTask extends FormTask<ResponseDataBean<MusicBean>> {

    private Context context;

    public GetMusicsDetailTask(Context context, boolean autoLogin) {
        super(autoLogin);
        this.context = context;
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<MusicBean>>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);

        // Any result other than 1 leaves the parsed list exactly as Gson produced it.
        if (responseBean.getResult() == 1) {

            File bgmFile = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);

            for (MusicBean musicBean : responseBean.getData().getList()) {
                // Every returned track gets type 1, whether or not a local file is found.
                musicBean.setType(1);
                // The expected file is named from the audio URL: its MD5.encode value followed by
                // .aac, inside the external music directory. A track whose file is absent keeps
                // its realPath unchanged.
                File file = new File(bgmFile, MD5.encode(musicBean.getAudioUrl()) + ".aac");
                if (file.exists()) {
                    musicBean.setRealPath(file.getAbsolutePath());
                }
            }
        }
    }

    @Override
    protected String getPath() {
        return "/material/music/getList";
    }
}
