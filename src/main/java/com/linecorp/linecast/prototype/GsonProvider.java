/*
 * Holds one Gson built by a GsonBuilder with default settings, exposed through the gson field.
 */
package com.linecorp.linecast.prototype;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class GsonProvider {
    public final Gson gson;

    public GsonProvider() {
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();
    }
}
