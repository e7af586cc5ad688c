/*
 * Converts any JSON tree into plain Java values for Gson. Arrays become Lists, objects become
 * LinkedTreeMaps that keep key order, and primitives become Boolean, String, Long or Double.
 * deserialize casts the recursive result to a Map, so the top-level JSON is expected to be an
 * object.
 */
package com.linecorp.linecast.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapDeserializerObject implements

        JsonDeserializer<Map<String, Object>> {
    /**
     * JsonNull, and any primitive that matches none of the checks, becomes null, including inside
     * arrays and maps.
     */
    private Object convertJsonElement(JsonElement json) {
        if (json instanceof JsonArray) {
            List<Object> list = new ArrayList<>();
            for (JsonElement ele : json.getAsJsonArray()) {

                list.add(convertJsonElement(ele));
            }

            return list;
        } else if (json instanceof JsonObject) {
            Map<Object, Object> map = new LinkedTreeMap<>();
            for (Map.Entry<String, JsonElement> entry :
                    json.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(),
                        convertJsonElement(entry.getValue()));
            }

            return map;
        } else if (json instanceof JsonPrimitive) {
            if (json.getAsJsonPrimitive().isBoolean()) return json.getAsJsonPrimitive().getAsBoolean();
            if (json.getAsJsonPrimitive().isString()) return json.getAsJsonPrimitive().getAsString();
            if (json.getAsJsonPrimitive().isNumber()) {
                Number num = json.getAsJsonPrimitive().getAsNumber();
                // Whole numbers become Long and others become Double. For example, 3.0 gives
                // longValue 3, which compares equal, so Long 3 is returned. For 2.5, longValue 2
                // differs, so Double 2.5 is returned.
                if (num.doubleValue()
                        == num.longValue())
                    return num.longValue();
                else return num.doubleValue();
            }
        }

        return null;
    }

    @Override
    public Map<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        return (Map<String, Object>) convertJsonElement(json);
    }
}
