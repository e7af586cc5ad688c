/*
 * Value record for a featured magazine entry tied to a streamer.
 */
package com.linecorp.linecast.apiclient.p7model

data class FeaturedMagazineView(
        val id: Int,
        val streamerView: StreamerView?,
        val title: String?,
        val imageUrl: String?)
