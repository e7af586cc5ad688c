/*
 * Immutable, serializable set of four identifiers plus an optional image URL; Lombok generates the
 * other getters, while imageUrl has its own getter marked nullable.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import java.io.Serializable;

import lombok.Value;

@Value
public class ObsInfo implements Serializable {
    private static final long serialVersionUID = -2134204698039137030L;

    String svc;
    String sid;
    String oid;
    String hash;
    @Nullable
    private final String imageUrl;

    /**
     * imageUrl may be null; the other four values are stored exactly as given.
     */
    public ObsInfo(String svc, String sid, String oid, String hash, @Nullable String imageUrl) {
        this.svc = svc;
        this.sid = sid;
        this.oid = oid;
        this.hash = hash;
        this.imageUrl = imageUrl;
    }

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }
}
