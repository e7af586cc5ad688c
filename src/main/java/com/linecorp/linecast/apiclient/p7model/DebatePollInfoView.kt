/*
 * Holds a poll's options and status, and derives vote totals, best-speaker presence and duration
 * from them.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class DebatePollInfoView(
        val pollId: Long,
        val question: String?,
        val createdTime: Long,
        val finishedTime: Long,
        val anonymous: Boolean,
        val options: List<PollOptionView>,
        val status: DebatePollInfoView.Status?,
        val selectedIndex: Long?,
        val bestSpeakerId: String?
) : Serializable {

    enum class Status {
        CREATED, CLOSED, DELETED
    }

    fun getHasBeenVoted(): Boolean {
        return getVotedCount() > 0
    }

    /**
     * Sums each option's count after converting it to Int; an empty option list gives 0, so
     * getHasBeenVoted is false.
     */
    fun getVotedCount(): Int {
        return options.sumBy { it.count.toInt() }
    }

    fun getHasBestSpeaker(): Boolean {
        // "u0" stands for no best speaker chosen
        return bestSpeakerId != null && bestSpeakerId != "u0"
    }

    fun isDebateInProgress(): Boolean {
        return status == Status.CREATED
    }

    /**
     * Integer division truncates: a 150000 gap between finishedTime and createdTime gives 2.
     */
    fun getDurationToMinute(): Long {
        return (finishedTime - createdTime) / 60000
    }

}
