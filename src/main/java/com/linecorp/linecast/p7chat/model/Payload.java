/*
 * Envelope for one chat message: a PayloadType tag, a data object whose class depends on that tag,
 * and optional routing fields, with Lombok generating the accessors. fromJson goes through
 * PayloadDeserializer, while toJson writes fields by reflection because only a deserializer is
 * registered.
 */
package com.linecorp.linecast.p7chat.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.linecorp.linecast.apiclient.p7model.DecorationStyleView;

import java.io.Serializable;

@lombok.Data
public class Payload<T> implements Serializable {

    private static final long serialVersionUID = 4724415549306008926L;
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Payload.class, new PayloadDeserializer())
            .registerTypeAdapter(DecorationStyleView.class, new DecorationStyleView.DecorationStyleViewTypeAdapter())
            .create();

    private PayloadType type;
    private T data;
    private Boolean fallbackIgnore;

    /**
     * fromJson never sets these three, because PayloadDeserializer builds the Payload from type,
     * data and fallbackIgnore only, so they stay null or 0.
     */
    private String programId;
    private String streamId;
    private int ranking;

    /**
     * Being transient keeps this flag out of both Java serialization and Gson's JSON, so it is
     * false after fromJson until a caller sets it.
     */
    transient boolean isPastPayload = false;

    public Payload(PayloadType type, T data, Boolean fallbackIgnore) {
        this.type = type;
        this.data = data;
        this.fallbackIgnore = fallbackIgnore;
    }

    public Payload(PayloadType type, T data) {
        this(type, data, null);
    }

    public static Payload fromJson(String json) {
        return gson.fromJson(json, Payload.class);
    }

    public static String toJson(Payload payload) {
        return gson.toJson(payload);
    }

    public static String getDataParamName() {
        return "data";
    }

    public static String getFallbackIgnoreParamName() {
        return "fallbackIgnore";
    }

    public static String getPayloadTypeParamName() {
        return "type";
    }

}
