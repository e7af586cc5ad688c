/*
 * Reads sticker metadata from a JSON string parsed once at construction. Each getter returns a
 * default when parsing failed or the key is missing or not convertible: -1 for id, 0 for frame
 * count and fps, an empty name, and Unknown for the trigger type.
 */
package com.linecorp.yuki.content.android.sticker;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public final class StickerMetadata {
    private JSONObject json;

    public StickerMetadata(@NonNull String jsonString) {
        try {
            this.json = new JSONObject(jsonString);
        } catch (JSONException e) {
            // Nothing to do.
        }
    }

    public final int getId() {
        if (this.json != null) {
            return this.json.optInt("id", -1);
        }
        return -1;
    }

    public final YukiFaceTriggerType getTriggerType() {
        if (this.json != null) {
            // The fallback is the constant's name "Unknown", which matches no asString value.
            // fromString returns Unknown for unmatched input, so a missing key still yields
            // Unknown.
            String value = this.json.optString("triggerType", YukiFaceTriggerType.Unknown.name());
            return YukiFaceTriggerType.fromString(value);
        }
        return YukiFaceTriggerType.Unknown;
    }

    public final int getFrameCount() {
        if (this.json != null) {
            return this.json.optInt("frameCount", 0);
        }
        return 0;
    }

    public final String getResourceName() {
        if (this.json != null) {
            return this.json.optString("resourceName", "");
        }
        return "";
    }

    public final int getFps() {
        if (this.json != null) {
            return this.json.optInt("fps", 0);
        }
        return 0;
    }
}
