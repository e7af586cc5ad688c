/*
 * Pairs a sub-stream's streamer with the StreamingUrlInfo used to record it and the guest-call
 * mode, as one serializable value.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.GuestCallModeType
import java.io.Serializable

/**
 * Recorder information
 */
data class SubStreamRecorderView(
        /**
         * Recorder streamer information.
         */
        val streamer: StreamerTinyView?,
        /**
         * Recording information.
         */
        val recorderInfo: StreamingUrlInfo?,
        /**
         * Recording mode.
         */
        val viewMode: GuestCallModeType?
) : Serializable {

    companion object {

        /**
         * Fixed serialization version; changing it makes instances serialized earlier fail to
         * deserialize.
         */
        private const val serialVersionUID = -5660186177059334808L
    }
}
