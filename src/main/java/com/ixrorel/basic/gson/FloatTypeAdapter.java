/*
 * Gson adapter that reads floats leniently. JSON null, an empty string or text that fails to parse
 * all give 0f; otherwise the value is parsed, so "2.5" gives 2.5f.
 */
package com.ixrorel.basic.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 处理json解析不将 "" 解析为0的问题
 */
public class FloatTypeAdapter extends TypeAdapter<Float> {

    @Override
    public void write(JsonWriter out, Float value) throws IOException {
        out.value(value);
    }

    @Override
    public Float read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return 0f;
        }
        // nextString also accepts a JSON number token and returns its text, so both quoted and
        // unquoted numbers reach parseFloat.
        String stringValue = in.nextString();
        if ("".equals(stringValue)) {
            return 0f;
        }
        try {
            return Float.parseFloat(stringValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0f;
    }

}
