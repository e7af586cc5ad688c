/*
 * Holds an optional image URL, title and description for a ranking event, and is serializable so
 * it can travel inside RankingEventInfoView.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class RankingEventDescriptionView(
        val imageUrl: String?,
        val title: String?,
        val description: String?
) : Serializable {
    companion object {
        private const val serialVersionUID = 4194292777310963459L
    }
}
