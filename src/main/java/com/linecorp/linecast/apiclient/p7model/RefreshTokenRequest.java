/*
 * Immutable request holding a refresh token and a udid that may be null.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import lombok.Value;

@Value
public class RefreshTokenRequest {
    String refreshToken;

    @Nullable
    String udid;
}
