/*
 * Immutable value holding a linked social account's ids, display name and a token-validity flag.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Value;

@Value
public class Google {
    private String snsType;
    private String userId;
    private String snsUserId;
    private String snsUserName;

    private boolean validToken;
}
