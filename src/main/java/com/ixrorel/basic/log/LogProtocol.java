/*
 * Output sink for Log, with one method per severity, each taking a tag and text.
 */
package com.ixrorel.basic.log;

public interface LogProtocol {
    int v(String tag, String msg);

    int d(String tag, String msg);

    int i(String tag, String msg);

    int w(String tag, String msg);

    int e(String tag, String msg);

}
