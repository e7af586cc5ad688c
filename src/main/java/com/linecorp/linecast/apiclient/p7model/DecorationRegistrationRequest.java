/*
 * Immutable request for registering a decoration on a stream, with a title, type and position
 * style.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public final class DecorationRegistrationRequest {
    private final String streamId;
    private final String decorationResourceId;
    private final String title;
    private final DecorationStyleView style;
    private final String type;
}
