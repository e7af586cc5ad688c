/*
 * One schedule entry with streamer-and-following data; scheduleId is a non-null Long, and every
 * other field is nullable.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ProgramScheduleFollowingView(
    val streamerAndFollowing: StreamerAndFollowingView?,
    val scheduleId: Long,
    val channelId: String?,
    val programId: String?,
    val title: String?,
    val timeInfo: ServerTime?
) : Serializable {
    companion object {
        private const val serialVersionUID = 3795579157565227927L
    }
}
