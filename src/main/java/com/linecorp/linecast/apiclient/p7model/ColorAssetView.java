/*
 * Immutable, serializable pair of strings; the explicit constructor replaces the one @Value would
 * generate and accepts null for either field.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Value;

@Value
@SuppressWarnings("unused")
public class ColorAssetView implements Serializable {
    private static final long serialVersionUID = -4629765714099177143L;

    private final String name;
    private final String message;

    public ColorAssetView(String name, String message) {
        this.name = name;
        this.message = message;
    }
}
