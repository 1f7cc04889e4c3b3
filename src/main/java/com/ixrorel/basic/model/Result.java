/*
 * Holds one possibly null value so it can pass through APIs that reject null; isEmpty reports
 * whether that value is null.
 */
package com.ixrorel.basic.model;

/**
 * 可能为空的结果，用于在 Rx 流中传递 null（Rx 不允许发送 null）
 *
 * @param <T> 数据类型
 */
public class Result<T> {

    private final T data;

    public Result(T data) {
        this.data = data;
    }

    public boolean isEmpty() {
        return data == null;
    }

    public T getData() {
        return data;
    }
}
