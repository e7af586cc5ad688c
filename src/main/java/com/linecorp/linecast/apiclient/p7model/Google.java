/*
 * Immutable value holding a linked social account's ids, display name and a token-validity flag.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Value;

@Value
public class Google implements Serializable {
    private String snsType;
    private String userId;
    private String snsUserId;
    private String snsUserName;

    private boolean validToken;
}
