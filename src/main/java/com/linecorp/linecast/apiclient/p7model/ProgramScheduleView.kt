/*
 * Same schedule shape as the following variant but holds a StreamerTinyView; only scheduleId is
 * non-nullable.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ProgramScheduleView(
    val streamer: StreamerTinyView?,
    val scheduleId: Long,
    val channelId: String?,
    val programId: String?,
    val title: String?,
    val timeInfo: ServerTime?
) : Serializable {
    companion object {
        private const val serialVersionUID = 5594051205539284880L
    }
}
