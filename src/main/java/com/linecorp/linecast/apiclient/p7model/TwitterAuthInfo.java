/*
 * Serializable immutable holder of a user id, display name, access token and token secret.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public final class TwitterAuthInfo implements Serializable {

    /**
     * Set explicitly so serialized forms stay compatible across recompiles.
     */
    private static final long serialVersionUID = 4904061220923867687L;

    private final String userId;
    private final String name;
    private final String accessToken;
    private final String tokenSecret;
}
