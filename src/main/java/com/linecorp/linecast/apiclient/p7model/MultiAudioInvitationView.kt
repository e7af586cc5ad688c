package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class MultiAudioInvitationView(
    val currentTime: Long,
    val expiresTime: Long,
    val multiAudioInvitationId: Long,
    val user: UserTinyView?
) : Serializable {
    // Offset between the local clock and the server's currentTime, computed once on first access
    var timeDiff: Long = 0
        get() {
            // Zero doubles as the not-yet-computed marker, so an offset of exactly zero is
            // recomputed on every read.
            if (field == 0L) {
                // Example: local 1,000,500 minus server 1,000,000 gives 500.
                field = System.currentTimeMillis() - currentTime
            }
            return field
        }
        private set
}
