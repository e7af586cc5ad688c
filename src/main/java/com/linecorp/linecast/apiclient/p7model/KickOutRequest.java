/*
 * Immutable request that names a stream and a target user.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
public class KickOutRequest {
    String streamId;
    String targetUserId;
}
