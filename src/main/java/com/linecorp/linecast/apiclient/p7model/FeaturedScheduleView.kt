/*
 * Pairs a featured streamer with its schedule time; both may be null.
 */
package com.linecorp.linecast.apiclient.p7model

data class FeaturedScheduleView(
        val streamerView: StreamerView?,
        val timeInfo: ServerTime?)
