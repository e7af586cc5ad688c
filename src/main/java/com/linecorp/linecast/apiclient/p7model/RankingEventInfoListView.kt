/*
 * Wraps a list of ranking event infos, which may be null rather than empty.
 */
package com.linecorp.linecast.apiclient.p7model

data class RankingEventInfoListView(
        val rankingEventList: List<RankingEventInfoView>?
)
