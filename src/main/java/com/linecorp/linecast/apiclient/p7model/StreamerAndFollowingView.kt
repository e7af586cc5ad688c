/*
 * Pairs a streamer summary with a follow flag, which Java reads through isFollowing().
 */
package com.linecorp.linecast.apiclient.p7model

data class StreamerAndFollowingView(
        val streamer: StreamerTinyView?,
        @get:JvmName("isFollowing")
        val following: Boolean
)
