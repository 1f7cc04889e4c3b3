/*
 * Extends LogProtocol with five methods that each take a tag and a Throwable and return an int.
 */
package com.ixrorel.basic.log;

/**
 * 日志输出：LogProtocol 加上异常输出
 */
public interface Loger extends LogProtocol {

    int v(String tag, Throwable throwable);

    int d(String tag, Throwable throwable);

    int i(String tag, Throwable throwable);

    int w(String tag, Throwable throwable);

    int e(String tag, Throwable throwable);
}
