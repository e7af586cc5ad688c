/*
 * Immutable linked social account: type, both user ids, display name, token-validity flag.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public final class Twitter implements Serializable {
    private final String snsType;
    private final String userId;
    private final String snsUserId;
    private final String snsUserName;
    private final boolean validToken;
}
