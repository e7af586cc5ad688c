/*
 * Serializes ObsParams to JSON with Gson, then Base64-encodes its UTF-8 bytes without line breaks,
 * so the result fits in a single header value.
 */
package com.linecorp.linecast.network.obs;

import android.util.Base64;

import com.google.gson.Gson;

import java.nio.charset.Charset;

public final class ObsParamsEncoder {
    public static String encode(ObsParams params) {
        String json = new Gson().toJson(params);
        return Base64.encodeToString(json.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
