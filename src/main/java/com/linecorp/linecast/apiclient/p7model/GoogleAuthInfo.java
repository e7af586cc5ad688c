/*
 * Immutable, Serializable value bundling a user id, display name and server auth code; lombok
 * generates getters, equals and hashCode.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Value;

@Value
public class GoogleAuthInfo implements Serializable {
    private static final long serialVersionUID = 2848625334931752555L;

    private String userId;
    private String name;
    private String serverAuthCode;
}
