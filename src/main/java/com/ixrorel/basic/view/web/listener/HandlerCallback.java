/*
 * Declares a one-method callback that receives a JSONObject payload from whoever invokes it.
 */
package com.ixrorel.basic.view.web.listener;

import org.json.JSONObject;

/**
 *  WebView的交互监听
 */
public interface HandlerCallback {
    void onCallback(JSONObject jsonObject);
}
