/*
 * Immutable, serializable bundle of a Facebook user id, name and access token, all set once
 * through the constructor.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Data;

@Data
public final class FacebookAuthInfo implements Serializable {
    private static final long serialVersionUID = 1395315891551515343L;

    private final String userId;
    private final String name;
    private final String accessToken;
}
