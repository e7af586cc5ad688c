/*
 * Keeps heart and viewer totals as Long, so they can exceed the Int range used in
 * ChannelHomeProgramView.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ChannelProgramCountView(
        val heartCount: Long,
        val viewerCount: Long
) : Serializable {

    companion object {

        private val serialVersionUID = 8341820401928396870L
    }
}
