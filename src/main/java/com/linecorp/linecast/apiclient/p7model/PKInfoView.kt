/*
 * Serializable snapshot of a PK match. Every field is nullable, so an instance can still be built
 * when only part of the match data is present.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

@Suppress("unused")
data class PKInfoView(
        val pkMatchId: String?,
        val inviterStreamId: String?,
        val pkStream: PKStreamView?,
        val status: MatchStatus?,
        val pkProp: PKProp?,
        val pkGameInfo: PKGameInfoView?,
        val pkPointResult: PKPointResultView?,
        val readyExpiresTime: Long?,
        val pkMatchStartTime: Long?)
    : Serializable {

    /**
     * Match lifecycle states. Java serialization stores enum constants by name, so renaming one
     * breaks instances that were already serialized.
     */
    enum class MatchStatus {
        READY, LIVE, BREAK_TIME, FINISHED
    }

    companion object {
        private const val serialVersionUID = -1640340640638054103L
    }
}
