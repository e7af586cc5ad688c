/*
 * Pairs a nullable channel with a following flag, serializable with Java serialization.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ChannelFollowingView(
        val channel: ChannelView?,
        @get:JvmName("isFollowing")
        val following: Boolean
) : Serializable {

    companion object {

        private val serialVersionUID = 3796878874282513874L
    }
}
