/*
 * Parses a JSON string into a held object at construction; malformed input is swallowed and leaves
 * the field null.
 */
package com.linecorp.yuki.content.android.sticker;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public final class StickerJsonReader {
    private JSONObject json;

    public StickerJsonReader(@NonNull String jsonString) {
        try {
            this.json = new JSONObject(jsonString);
        } catch (JSONException e) {
            // Nothing to do.
        }
    }
}
