/*
 * Immutable request that pairs a decoration id with a new title and style.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public final class DecorationUpdateRequest {
    private final String decorationId;
    private final String title;
    private final DecorationStyleView style;
}
