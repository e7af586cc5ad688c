/*
 * Serializable token bundle whose fields are all nullable, so callers must handle absent tokens or
 * expiry.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class AuthTokenInfo(
    val accessToken: String?,
    val expiresTime: Long?,
    val refreshToken: String?,
    val userId: String?
) : Serializable {
    companion object {
        private const val serialVersionUID = -6543443950234526647L
    }
}
