/*
 * Summarizes a ranking event and works out its elapsed and remaining time from its schedule. A
 * null schedule throws in each time member.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.ScoreMetric

import java.io.Serializable

data class RankingEventTinyInfoView(
        val id: Long,
        val title: String?,
        val smallBannerImageUrl: String?,
        val bigBannerImageUrl: String?,
        val eventScheduleTimeInfo: ServerTime?,
        val scoreMetric: ScoreMetric?,
        @get:JvmName("isFinished")
        val finished: Boolean,
        val rankingWinner: StreamerTinyView?
) : Serializable {
    companion object {
        private const val serialVersionUID = 429594053750448570L
    }

    fun getPassedTime(serverTime: Long): Long {
        // Capped at duration, and negative before the start. For example, start 1000, duration 500
        // and serverTime 1700 give min(700, 500) = 500.
        return Math.min(serverTime - eventScheduleTimeInfo!!.startTime, eventScheduleTimeInfo.duration)
    }

    fun getRemainTime(serverTime: Long): Long {
        // Floored at 0. Before the start, the negative passed time makes this exceed duration.
        return Math.max(0, eventScheduleTimeInfo!!.duration - getPassedTime(serverTime))
    }

    /**
     * Compares the schedule's own endTime and currentTime, not a caller-supplied time.
     */
    val isCalculating: Boolean
        get() = !finished && eventScheduleTimeInfo!!.endTime < eventScheduleTimeInfo.currentTime
}
