/*
 * Converts between JSON text and Java objects through one shared Gson instance held in a static
 * field.
 */
package com.linecorp.yuki.effect.android.util;

import androidx.annotation.Keep;

import com.google.gson.Gson;

@Keep
public class JsonHelper {
    private static Gson gson = new Gson();

    public static <T> T fromJson(String data, Class<T> classOfT) {
        return gson.fromJson(data, classOfT);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
