/*
 * Identifies a poll by its id in a request body.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public final class PollIdRequest {
    private final long pollId;
}
