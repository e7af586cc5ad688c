/*
 * Whether a private stream can be used and how many people can be invited; Java callers read the
 * flag through isUsable().
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class PrivateStreamView(
    @get:JvmName("isUsable")
    val usable: Boolean,
    val invitableCount: Int): Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
