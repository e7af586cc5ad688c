/*
 * Describes a chat payload read by Gson, with a name and a tag set, and keeps a static map from a
 * payload name to the full generic type used to read that payload again.
 */
package com.linecorp.linecast.prototype;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;

public class TypedPayload<T> {
    // Payload type name to the full generic type used for parsing.
    private static HashMap<String, TypeToken<TypedPayload<PayloadTypeToken>>> typeTokens = new HashMap<>();

    static {
        typeTokens.put(PayloadTypeToken.class.getSimpleName(), new TypeToken<TypedPayload<PayloadTypeToken>>() {
        });
    }

    private HashSet<String> tags;

    public String name;

    public final HashSet<String> getTags() {
        return tags;
    }

    public final String getName() {
        return name;
    }

    /**
     * Returns null for any name not in the map, a null name included.
     */
    public static Type typeFor(String name) {
        if (typeTokens.containsKey(name)) {
            return typeTokens.get(name).getType();
        }
        return null;
    }

    public static class PayloadTypeToken {
    }
}
