/*
 * Blocking GET helper shared by the third-party sign-in requests: it moves the host to
 * OPEN_API_BASE when that is set and turns every outcome into a string, never an exception.
 */
package com.ixrorel.app.network.third;

import com.ixrorel.basic.net.HttpRequest;
import com.ixrorel.basic.net.NameValuePair;
import com.ixrorel.module.share.Constants;

import java.util.List;

import okhttp3.Response;

public abstract class BaseThirdRequest {

    /**
     * 做一次get请求
     *
     * @param url
     * @param list
     */
    public String getResponse(String url, List<NameValuePair> list) {
        Response response = null;
        // The regex swaps the scheme and host up to the first slash, so for the QQ me endpoint the
        // result is OPEN_API_BASE followed by /oauth2.0/me.
        if (Constants.OPEN_API_BASE != null)
            url = url.replaceFirst("^https://[^/]+", Constants.OPEN_API_BASE);
        try {
            response = new HttpRequest().get(url, null, list);
            if (response.body() != null) {
                return response.body().string();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (response != null) {
                // Closing in finally frees the response on the return path and the exception path
                // alike.
                response.close();
            }
        }
        return "";
    }

}
