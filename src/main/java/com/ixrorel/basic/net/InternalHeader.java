/*
 * Builds the signed header list for internal gateway requests. It copies the task's params into a
 * two-column array, serializes the task's SParams to JSON, takes the device string, stamps the
 * current time, and passes all of these with ConfigConstant.GATEWAY_VERSION to Encrypt.getInfo.
 * When getInfo reports code 10000, its key, trace, signature and p values become headers next to
 * fixed ones. Any other code yields null, which callers must handle.
 */
package com.ixrorel.basic.net;

import android.os.Build;
import android.text.TextUtils;

import com.ixrorel.basic.AppBuildConfig;
import com.ixrorel.basic.Encrypt;
import com.ixrorel.basic.bean.DeviceBean;
import com.ixrorel.basic.bean.HttpEncryptionBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.ixrorel.basic.net.task.BasicInternalTask;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

public class InternalHeader {

    public List<NameValuePair> getHeaders(BasicInternalTask basicTask) {
        // Row i holds the name and value of the i-th param, so a task with two params gives a 2x2
        // array.
        String[][] requestParamsArray = new String[basicTask.getParams().size()][2];
        for (int i = 0; i < requestParamsArray.length; i++) {
            requestParamsArray[i][0] = basicTask.getParams().get(i).getName();
            requestParamsArray[i][1] = basicTask.getParams().get(i).getValue();
        }
        // On API level 21 and below the JSON and device strings are URL-encoded before signing;
        // newer levels pass them unencoded.
        boolean mark = Build.VERSION.SDK_INT <= 21;
        String params = null;
        if (basicTask.getSParams() != null) {
            params = mark
                    ? URLEncoder.encode(GsonUtil.createGson().toJson(basicTask.getSParams()))
                    : GsonUtil.createGson().toJson(basicTask.getSParams());
        }
        String device = mark
                ? URLEncoder.encode(DeviceBean.getInstance().toString())
                : DeviceBean.getInstance().toString();

        // This one timestamp is both signed and sent as the rt header, so the two always carry the
        // same value.
        String requestTime = String.valueOf(System.currentTimeMillis());
        HttpEncryptionBean httpEncryptionBean = new Encrypt().getInfo(
                ConfigConstant.GATEWAY_VERSION,
                requestTime,
                device,
                params,
                requestParamsArray
        );

        if (httpEncryptionBean.getCode() == 10000) {
            List<NameValuePair> headers = new LinkedList<>();
            headers.add(new NameValuePair("User-Agent", "SNSNDK-HTTP/" + AppBuildConfig.API_VERSION_NAME));
            headers.add(new NameValuePair("rv", ConfigConstant.GATEWAY_VERSION));
            headers.add(new NameValuePair("rt", requestTime));
            headers.add(new NameValuePair("pk", ConfigConstant.PACKAGE_NAME));
            headers.add(new NameValuePair("si", httpEncryptionBean.getKey()));
            headers.add(new NameValuePair("ti", httpEncryptionBean.getTrace()));
            headers.add(new NameValuePair("sk", httpEncryptionBean.getSignature()));
            headers.add(new NameValuePair("ov", String.valueOf(Build.VERSION.SDK_INT)));
            headers.add(new NameValuePair("p", httpEncryptionBean.getP()));

            // The s header is added only when getS returns non-empty text.
            if (!TextUtils.isEmpty(httpEncryptionBean.getS()))
                headers.add(new NameValuePair("s", httpEncryptionBean.getS()));

            return headers;
        }
        return null;
    }
}
