/*
 * Serializable immutable holder for an optional Overview; Lombok @Value generates the getter,
 * equals, hashCode and toString, and the field may be null.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import java.io.Serializable;

import lombok.Value;

@Value
public final class FlyingMsgAssetMetaView implements Serializable {
    private static final long serialVersionUID = 7729795230692285031L;
    @Nullable
    private final Overview overview;

    public FlyingMsgAssetMetaView(@Nullable Overview overview) {
        this.overview = overview;
    }
}
