package com.linecorp.linecast.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.linecorp.linecast.apiclient.p7model.DirectMessageView;
import com.linecorp.linecast.apiclient.p7model.DirectMessageViewAdapter;
import com.linecorp.linecast.apiclient.p7model.P7MainFeaturedResponse;
import com.linecorp.linecast.apiclient.p7model.P7MainPkResponse;
import com.linecorp.linecast.apiclient.p7model.P7MainRadioResponse;
import com.linecorp.linecast.apiclient.p7model.P7MainResponse;
import com.linecorp.linecast.apiclient.p7model.RankingEventMainView;
import com.linecorp.linecast.logging.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The app's one Gson instance, shared by the API client, caches and asset loaders. It holds the
 * models' own adapters for their "type"-tagged lists (registered for the interface alone, as they ask).
 */
public final class JsonUtils {

    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(P7MainResponse.HomeItemContainer.class, new P7MainResponse.HomeItemTypeAdapter())
            .registerTypeAdapter(P7MainFeaturedResponse.FeaturedItemContainer.class, new P7MainFeaturedResponse.HomeItemTypeAdapter())
            .registerTypeAdapter(P7MainPkResponse.PKItemContainer.class, new P7MainPkResponse.HomeItemTypeAdapter())
            .registerTypeAdapter(P7MainRadioResponse.RadioItemContainer.class, new P7MainRadioResponse.RadioItemTypeAdapter())
            .registerTypeAdapter(RankingEventMainView.ItemContainer.class, new RankingEventMainView.RankingEventTypeAdapter())
            .registerTypeAdapter(DirectMessageView.class, new DirectMessageViewAdapter())
            .create();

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
