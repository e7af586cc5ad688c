/*
 * Holds an immutable snapshot of one program shown on a channel home: its counts, program id and
 * title, and streamer summary.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ChannelHomeProgramView(
        val heartCount: Int,
        val programId: String?,
        val streamer: StreamerTinyView?,
        val viewerCount: Int,
        val programTitle: String?
) : Serializable {

    companion object {

        private val serialVersionUID = 2782755033691445006L
    }
}
