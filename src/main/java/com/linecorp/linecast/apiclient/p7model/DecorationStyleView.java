/*
 * Holds a decoration's centre position as strings. Also holds a Gson adapter that nests the whole
 * style as a JSON string inside the outer JSON and parses it back. The outer Gson uses the
 * adapter; the plain inner Gson reads the two fields.
 */
package com.linecorp.linecast.apiclient.p7model;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.linecorp.linecast.log.AppLogger;

import java.lang.reflect.Type;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class DecorationStyleView {
    private String centerX;
    private String centerY;

    // Stores the style as a JSON string nested inside the outer JSON
    public static class DecorationStyleViewTypeAdapter implements JsonDeserializer<DecorationStyleView>, JsonSerializer<DecorationStyleView> {
        /**
         * Each call builds a new Gson from this builder with no adapters, so the inner pass never
         * re-enters this adapter.
         */
        GsonBuilder gsonBuilder = new GsonBuilder();

        @Override
        public DecorationStyleView deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Unwraps the string value, such as {"centerX":"0.5","centerY":"0.5"}, which is then
            // parsed a second time.
            String styleStr = context.deserialize(json, String.class);
            DecorationStyleView decorationStyleView = null;
            AppLogger.debug("dragon_debug", "deserialize style:" + styleStr);
            if(TextUtils.isEmpty(styleStr)){
                return null;
            }

            try {
                DecorationStyleView style =
                        gsonBuilder.create().fromJson(styleStr, DecorationStyleView.class);
                decorationStyleView = style;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }


            return decorationStyleView;
        }

        @Override
        public JsonElement serialize(DecorationStyleView src, Type typeOfSrc, JsonSerializationContext context) {
            AppLogger.debug("dragon_debug", "serialize src:" + src);
            String styleJson = gsonBuilder.create().toJson(src);
            // Wraps the style's JSON text as one string value.
            return context.serialize(styleJson, String.class);
        }
    }
}
