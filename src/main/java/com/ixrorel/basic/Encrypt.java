/*
 * Loads two native libraries when the class is first used; the static init and the synchronized
 * getInfo run in native code.
 */
package com.ixrorel.basic;

import android.app.Application;

import com.ixrorel.basic.bean.HttpEncryptionBean;

public class Encrypt {

    static {
        System.loadLibrary("c++_shared");
        System.loadLibrary("ixrorel");
    }

    public native static void init(Application application);

    public synchronized native HttpEncryptionBean getInfo(String url, String method, String timeStamp, String content, String[][] header);

}
