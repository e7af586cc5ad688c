/*
 * Holds a force flag and an optional refresh token for logout.
 */
package com.linecorp.linecast.apiclient.p7model

data class LogoutRequest(val force: Boolean, val refreshToken: String?)
