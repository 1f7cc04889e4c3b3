/*
 * Builds a Gson that sends every Boolean and Float value, boxed or primitive, through one shared
 * BooleanTypeAdapter and one shared FloatTypeAdapter.
 */
package com.ixrorel.basic.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 统一创建 Gson：兼容接口返回的布尔值和浮点数格式
 */
public class GsonUtil {

    public static Gson createGson() {
        BooleanTypeAdapter booleanTypeAdapter = new BooleanTypeAdapter();
        FloatTypeAdapter floatTypeAdapter = new FloatTypeAdapter();
        // Gson matches boxed and primitive classes separately, so each adapter is registered under
        // both to cover fields declared either way.
        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, booleanTypeAdapter)
                .registerTypeAdapter(boolean.class, booleanTypeAdapter)
                .registerTypeAdapter(Float.class, floatTypeAdapter)
                .registerTypeAdapter(float.class, floatTypeAdapter)
                .create();
    }
}
