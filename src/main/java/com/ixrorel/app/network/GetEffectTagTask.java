/*
 * Loads the effect category list as a page of MusicTagBean entries. The parsed ResponseBean is
 * stored in the inherited responseBean, and getPath names the endpoint.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.bean.MusicTagBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class GetEffectTagTask extends FormTask<ResponseDataBean<MusicTagBean>> {
    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // The nested TypeToken lets Gson build MusicTagBean items instead of maps.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<MusicTagBean>>>() {
        }.getType();

        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/material/effect/categorys";
    }
}
