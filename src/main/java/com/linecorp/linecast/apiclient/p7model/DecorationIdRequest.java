/*
 * Immutable request body that carries a single decoration id as a string.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public final class DecorationIdRequest {
    private final String decorationId;
}
