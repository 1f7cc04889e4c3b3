/*
 * Immutable pair of a name and a value, both stored without checks and possibly null.
 */
package com.ixrorel.basic.net;

/**
 * 名称-值 参数对（请求参数、头部参数、上传文件）
 */
public class NameValuePair {

    private final String name;

    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Joins the raw strings without encoding, so ("q", null) gives "q=null".
        return name + "=" + value;
    }
}
