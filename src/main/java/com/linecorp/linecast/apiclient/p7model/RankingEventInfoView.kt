/*
 * Bundles a ranking event's details, rankings, streamer and that streamer's stats, and tells
 * whether the streamer has joined.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class RankingEventInfoView(
        val eventInfo: RankingEventTinyInfoView?,
        val descriptionList: List<RankingEventDescriptionView>?,
        val rankingList: List<StreamerRankingView>?,
        val streamer: StreamerView?,
        @get:JvmName("isJoinable")
        val joinable: Boolean,
        val streamerEventStat: RankingEventStatView?
) : Serializable {

    /**
     * True only when stats exist and their eventId equals eventInfo's id; throws if stats exist
     * but eventInfo is null.
     */
    fun isJoined() : Boolean {
        return streamerEventStat != null && streamerEventStat.eventId == eventInfo!!.id
    }

    companion object {
        private const val serialVersionUID = -6885268121502840503L
    }
}
