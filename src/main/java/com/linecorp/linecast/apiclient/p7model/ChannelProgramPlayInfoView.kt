/*
 * Holds one channel program's playback state as a Serializable value; every field is nullable, so
 * callers must handle any part being absent.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.ProgramStatus

import java.io.Serializable

data class ChannelProgramPlayInfoView(
    val nextSchedule: ProgramScheduleView?,
    val playInfo: ViewerPlayInfoView?,
    val programChatRoomUrl: UrlView?,
    val programCount: ChannelProgramCountView?,
    val programStatus: ProgramStatus?,
    val channelWithFollowing: ChannelWithFollowingView?,
    val downloadBasePath: String?) : Serializable {

    companion object {
        /**
         * Deserialization rejects streams whose stored serialVersionUID differs from this value.
         */
        private const val serialVersionUID = -2906577909985322562L
    }
}
