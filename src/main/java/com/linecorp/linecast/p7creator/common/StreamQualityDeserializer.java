/*
 * Gson deserializer that turns a JSON string into the StreamQuality constant of that exact name.
 */
package com.linecorp.linecast.p7creator.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class StreamQualityDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // valueOf is case-sensitive and needs the exact constant name, so "HIGH" works but "high"
        // throws IllegalArgumentException.
        return StreamQuality.valueOf(json.getAsString());
    }
}
