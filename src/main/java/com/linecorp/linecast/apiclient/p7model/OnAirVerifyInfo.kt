/*
 * Groups the details gathered for going on air into one serializable value: ban, private-stream,
 * recorder, channel, test-stream, URL, cover-image and mode data, each nullable, with a required
 * schedule id.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.LiveMode

import java.io.Serializable

data class OnAirVerifyInfo(
        val bannedInfo: StreamerBannedView?,
        val privateStreamInfo: PrivateStreamView?,
        val onAirDurationSecByArchiving: OnAirDurationSecByArchiving?,
        val recorderSetting: RecorderSettingView?,
        val channel: ChannelView?,
        val testStreamSetting: TestStreamSettingView?,
        val urlInfo: StreamingUrlInfo?,
        val scheduleId: Long,
        val lastCoverImageInfo: ObsInfo?,
        val liveMode: LiveMode?) : Serializable {

    /**
     * Holds one Long for ON and one for OFF, and is Serializable so that it can be written along
     * with its enclosing object.
     */
    class OnAirDurationSecByArchiving(val ON: Long, val OFF: Long) : Serializable {
        companion object {
            private const val serialVersionUID: Long = -2566031154305654641
        }
    }

    companion object {
        /**
         * A fixed serialVersionUID means deserialization checks this value rather than one
         * computed from the class shape.
         */
        private const val serialVersionUID: Long = -5055415105292466499
    }
}
