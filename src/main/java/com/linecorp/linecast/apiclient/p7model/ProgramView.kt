/*
 * Pairs a program id with its channel and a viewer count; only viewerCount is non-nullable.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ProgramView(
    val channel: ChannelView?,
    val programId: String?,
    val viewerCount: Long
) : Serializable {
    companion object {
        private const val serialVersionUID = -3575616805746841537L
    }
}
