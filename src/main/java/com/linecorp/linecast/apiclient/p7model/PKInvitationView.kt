/*
 * Serializable PK invitation. At construction, timeDiff stores the local time minus currentTime,
 * so 1000 and 900 give 100, and a null currentTime gives 0.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class PKInvitationView(
        val expiresTime: Long?,
        val currentTime: Long?,
        val pkInvitationId: Long?,
        val receivePK: Boolean,
        val streamer: StreamerTinyView?
) : Serializable {
    //msec
    val timeDiff = System.currentTimeMillis() - (currentTime ?: System.currentTimeMillis())

    companion object {
        private const val serialVersionUID = -6047909875158146813L
    }
}
