package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus
import java.io.Serializable

/**
 * Sub stream information.
 */
data class SubStreamPlayerView(
        /**
         * Sub streamer information.
         */
        val streamer: StreamerTinyView?,
        /**
         * Playing slot id.
         */
        val slotId: Int,
        /**
         * Playable RTMP URL.
         */
        val rtmpPlayUrl: String?,
        /**
         * Sub streamer stream status.
         */
        val status: StreamStatus?
) : Serializable {

    /**
     * All fields nullable except slotId, which defaults to zero if absent.
     */
    companion object {

        /**
         * Fixed serial version; keep it unchanged unless serialized forms from earlier field
         * layouts must be rejected.
         */
        private const val serialVersionUID = 756940909322972791L
    }
}
