/*
 * Converts objects to JSON and back through one shared static Gson instance.
 */
package com.linecorp.yuki.content.android.util;

import androidx.annotation.Keep;

import com.google.gson.Gson;

@Keep
public class JsonHelper {
    private static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
