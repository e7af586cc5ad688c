/*
 * Wraps a nullable list of followed-channel entries as one serializable result.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ChannelFollowingListResult(val followingList: List<ChannelFollowingView>?) : Serializable {

    companion object {

        private val serialVersionUID = -7551666398810264206L
    }
}
