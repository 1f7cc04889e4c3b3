/*
 * Stand-in for the QQ Open SDK's (com.tencent.tauth) answer listener.
 */
package com.tencent.tauth;

public interface IUiListener {

    /** Sign-in done; the answer is an org.json.JSONObject. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
