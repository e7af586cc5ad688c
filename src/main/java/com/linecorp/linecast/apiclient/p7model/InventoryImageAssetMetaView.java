/*
 * Immutable, serializable holder for one optional Overview value; Lombok generates its getter,
 * equality and string form from that single field.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class InventoryImageAssetMetaView implements Serializable {
    @Getter @Nullable
    private final Overview overview;

    public InventoryImageAssetMetaView(@Nullable Overview overview) {
        this.overview = overview;
    }
}
