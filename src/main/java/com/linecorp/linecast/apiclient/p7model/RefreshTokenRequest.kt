/*
 * Request body pairing a refresh token with a udid; both may be null.
 */
package com.linecorp.linecast.apiclient.p7model

data class RefreshTokenRequest(
    val refreshToken: String?,
    val udid: String?
)
