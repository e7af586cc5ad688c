/*
 * Immutable request naming a stream and a user, built through Lombok's two-argument constructor.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public final class StreamAdminRequest {
    private final String streamId;
    private final String userId;
}
