/*
 * Fetches a page of sound effects as MusicBean entries. When the result is 1, it marks each entry
 * and links it to a local copy if one is already stored.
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

/**
 * 获取音效详情任务
 */
public class GetEffectDetailTask extends FormTask<ResponseDataBean<MusicBean>> {

    private Context context;

    public GetEffectDetailTask(Context context, boolean isRefresh) {
        super(isRefresh);
        this.context = context;
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<MusicBean>>>() {
        }.getType();

        responseBean = GsonUtil.createGson().fromJson(reader, type);

        if (responseBean.getResult() == 1) {

            File dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);

            for (MusicBean musicBean : responseBean.getData().getList()) {
                // Every returned entry gets type 2, whether or not a local copy exists.
                musicBean.setType(2);

                // Local copies live in the app's external Music directory, named MD5.encode of the
                // effect URL plus .aac. realPath is set only when that file exists; otherwise it
                // keeps its parsed value.
                File file = new File(dir, MD5.encode(musicBean.getEffectUrl()) + ".aac");

                if (file.exists()) {
                    musicBean.setRealPath(file.getAbsolutePath());
                }
            }
        }

    }

    @Override
    protected String getPath() {
        return "/material/effect/getList";
    }
}
