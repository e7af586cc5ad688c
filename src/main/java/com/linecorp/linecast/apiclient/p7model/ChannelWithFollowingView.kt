/*
 * Pairs a possibly null channel with a flag for whether it is followed.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

/**
 * JvmName makes Java callers see isFollowing() rather than getFollowing().
 */
data class ChannelWithFollowingView(val channel: ChannelView?,
                                    @get:JvmName("isFollowing") val following: Boolean
) : Serializable {
    companion object {
        private val serialVersionUID = 8179905466567537263L
    }
}
