package com.linecorp.linecast.prototype;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public final class ChatMessageParser {

    private final Gson gson;

    /**
     * True only for non-empty text starting with the "#<c># " marker, including its trailing
     * space.
     */
    public static boolean isCastMessage(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        } else {
            return text.startsWith("#<c># ");
        }
    }

    public ChatMessageParser() {
        this.gson = new GsonBuilder().create();
    }

    public final TypedPayload parse(String rawText) {
        // Removes only the leading marker, leaving any occurrence inside the payload intact.
        String text = rawText.startsWith("#<c># ") ? rawText.substring("#<c># ".length()) : rawText;
        // The type name read in the first pass selects the generic type for the second pass.
        TypedPayload typed = (TypedPayload) this.gson.fromJson(text, TypedPayload.class);
        // A body with no registered type name is returned as first read (null for an empty body).
        Type type = typed == null ? null : TypedPayload.typeFor(typed.getName());
        return type == null ? typed : (TypedPayload) this.gson.fromJson(text, type);
    }
}
