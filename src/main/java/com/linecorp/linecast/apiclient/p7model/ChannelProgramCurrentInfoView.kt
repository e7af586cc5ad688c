/*
 * Holds a program's current state: guest, heart, ruby and viewer counts, the stream id, the
 * streamer level, a viewer ranking list, status, poll and pledge values, and event stats. Only the
 * object-typed fields can be null, so every count and the poll values always carry a number.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.ProgramStatus
import java.io.Serializable

data class ChannelProgramCurrentInfoView(
        val guestStreamCount: Int,
        val heartCount: Int,
        val retryPeriodSec: Int,
        val rubyCount: Int,
        val streamId: String?,
        val streamerLevel: Int,
        val viewerCount: Int,
        val viewers: ArrayList<UserRankingView>?,
        val programStatus: ProgramStatus?,

        // Poll
        val pollId: Long,
        val pollCreatedTime: Long,

        val pledgeAmount: Int,
        val eventStat: RankingEventStatView?
) : Serializable {

    companion object {

        private val serialVersionUID = 6920615133184101581L
    }
}
