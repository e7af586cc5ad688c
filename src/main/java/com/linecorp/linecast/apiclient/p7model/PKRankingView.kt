/*
 * Pairs a non-null total point sum with an optional list of per-user ranking entries.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class PKRankingView(val totalPKPoint: Long, val userPKRankingViews: List<UserPKRankingView>?) : Serializable {
    companion object {
        private const val serialVersionUID = 8645624770239809175L
    }
}
