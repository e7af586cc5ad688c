/*
 * One PK game's end time, opponent, both sides' points and ruby; all nullable.
 */
package com.linecorp.linecast.apiclient.p7model

data class UserPKHistoryView(
        val pkGameEndTime : Long?,
        val opponentStreamer :StreamerView?,
        val opponentPoint : Int?,
        val opponentRuby : Int?,
        val ownerPoint : Int?,
        val ownerRuby : Int?,
        val pkProp: PKProp?
)
