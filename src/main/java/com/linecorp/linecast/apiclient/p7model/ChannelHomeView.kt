/*
 * Combines a channel's program summary with its channel-with-following data, and either part may
 * be null.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ChannelHomeView(
        val channelHomeProgram: ChannelHomeProgramView?,
        val channelWithFollowing: ChannelWithFollowingView?
) : Serializable {

    companion object {

        private val serialVersionUID = 3854180499189435972L
    }
}
