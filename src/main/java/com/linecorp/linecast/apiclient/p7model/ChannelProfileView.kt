/*
 * Holds only the channel-with-following value that ChannelHomeView also carries, without the
 * program part.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ChannelProfileView(
        val channelWithFollowing: ChannelWithFollowingView?
) : Serializable {

    companion object {

        private val serialVersionUID = 7996447190069108245L
    }
}
