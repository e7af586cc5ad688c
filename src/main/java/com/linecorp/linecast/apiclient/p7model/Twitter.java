/*
 * Immutable linked social account: type, both user ids, display name, token-validity flag.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public final class Twitter {
    private final String snsType;
    private final String userId;
    private final String snsUserId;
    private final String snsUserName;
    private final boolean validToken;
}
