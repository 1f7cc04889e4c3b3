/*
 * Loads the recommended sound effects. On a successful reply it marks each effect with the path
 * where it would be cached on disk and with whether that file already exists.
 */
package com.ixrorel.app.network.record;

import android.content.Context;

import com.ixrorel.app.bean.record.VoiceEditEffectBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.app.library.util.FileDirUtil;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.ixrorel.basic.utils.MD5;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取推荐音效
 */
public class GetEffectRecommendTask extends FormTask<ResponseDataBean<VoiceEditEffectBean>> {

    /**
     * Held only so onRequestResult can find the effects cache directory.
     */
    private Context context;

    public GetEffectRecommendTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<VoiceEditEffectBean>>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);

        // Only a result of 1 is processed, and the loop then assumes that both the data and its
        // list are non-null.
        if (responseBean.getResult() == 1) {
            File cacheFile = FileDirUtil.effectsDir(context);
            for (VoiceEditEffectBean effectBean : responseBean.getData().getList()) {
                // The cache name is the MD5 of the effect URL with no extension, so a given URL
                // always maps to the same file. An earlier download is therefore detected by
                // file.exists().
                File file = new File(cacheFile, MD5.encode(effectBean.getUrl()));
                effectBean.setCacheFile(file.getPath());
                effectBean.setDownload(file.exists());
            }
        }

    }

    @Override
    protected String getPath() {
        return "/material/effect/recommendList";
    }
}
