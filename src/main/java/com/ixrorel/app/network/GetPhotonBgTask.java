/*
 * Requests the photo background matches and parses the reply into the inherited responseBean, as a
 * ResponseBean holding a ResponseDataBean of ChangeBgBean entries.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.bean.record.ChangeBgBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class GetPhotonBgTask extends FormTask<ResponseDataBean<ChangeBgBean>> {

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // The full generic type is captured so Gson builds ChangeBgBean objects rather than
        // generic maps.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<ChangeBgBean>>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/material/photo/matchs";
    }
}
