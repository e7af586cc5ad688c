/*
 * Pairs the caller's ranking score with a nullable list of ranked fan entries.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class FanRankingView(
        val myRankingScore: Int,
        val userFanRankingList: List<UserRankingView>?) : Serializable {

    companion object {
        private const val serialVersionUID = 7057021525696813526L
    }
}
