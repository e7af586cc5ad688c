/*
 * Describes one owned item's id, expiry, remaining count and server time; equipStatus and expired
 * are var, so they can change in place.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class UserItemView(
        val itemId: Long,
        var equipStatus: String?,
        val expireTime: Long,
        val remainCount: Int,
        val serverTime: ServerTime?,
        @get:JvmName("isExpired") var expired: Boolean) : Serializable {

    companion object {
        private const val serialVersionUID = 87588334404620871L
    }
}
