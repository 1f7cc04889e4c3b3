/*
 * Declares a one-method callback that receives a single String value from whoever invokes it.
 */
package com.ixrorel.basic.view.web.listener;

public interface JavaCallback {
    void onReceiveValue(String string);
}
