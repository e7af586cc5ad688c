/*
 * Serializable payload for a streamer's ranking event result, carrying the user, the result view
 * and an optional send time, shared through UserGetter and SentTimeGetter.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.RankingEventStatView

import java.io.Serializable

class StreamerRankingEventResultMessageData(override val user: User, val rankingEventResult: RankingEventStatView, val sentAt: Long?) : SentTimeGetter, UserGetter, Serializable {

    override val sentTime: Long?
        get() = sentAt

    companion object {
        private const val serialVersionUID = 1442009431930688626L
    }
}
