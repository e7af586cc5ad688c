package com.linecorp.linecast.util;

import android.content.Context;

import com.google.gson.Gson;
import com.linecorp.linecast.logging.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The app's one Gson instance, shared by the API client, caches and asset loaders. */
public final class JsonUtils {

    private static final Gson gson = new Gson();

    private JsonUtils() {
    }

    public static Gson getGson() {
        return gson;
    }

    public static String toJson(Object value) {
        return gson.toJson(value);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /** Reads a JSON array from an asset file; null when the asset cannot be read. */
    public static <T> List<T> loadJsonList(Context context, String assetPath, Type listType) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(assetPath), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, listType);
        } catch (IOException e) {
            Logger.logException(e, "loadJsonList " + assetPath);
            return null;
        }
    }
}
