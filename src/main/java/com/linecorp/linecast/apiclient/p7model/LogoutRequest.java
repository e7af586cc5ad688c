/*
 * Immutable logout request carrying a refresh token and a force flag.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
public class LogoutRequest {
    boolean force;
    String refreshToken;
}
