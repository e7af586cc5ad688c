/*
 * Serializable holder for a channel name, which may be null.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ChannelSnapshotView(val channelName: String?) : Serializable {
    companion object {
        private const val serialVersionUID = -908424928565232409L
    }
}
