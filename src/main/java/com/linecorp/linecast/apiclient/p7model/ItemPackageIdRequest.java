/*
 * Serializable, immutable request holding a single long package id; Lombok generates its getter,
 * equality and toString from that field.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class ItemPackageIdRequest implements Serializable {
    private static final long serialVersionUID = 7013934114061592363L;

    @Getter private final long packageId;

    public ItemPackageIdRequest(long packageId) {
        this.packageId = packageId;
    }
}
