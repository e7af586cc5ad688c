/*
 * Serializable wrapper around a nullable list of streamer contribution ranking entries.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ContributorRankingView(
    val contributorRankingList: List<StreamerContributionRankingView>?
) : Serializable
