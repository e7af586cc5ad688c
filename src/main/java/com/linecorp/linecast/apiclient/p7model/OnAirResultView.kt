/*
 * Holds the counts reported after an on-air session and an optional server time, as an immutable,
 * serializable value.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class OnAirResultView(
        val chatCount: Long, val viewerCount: Long, val totalFanCount: Long, val newFanCount: Long,
        val timeInfo: ServerTime?) : Serializable {

    companion object {
        private val serialVersionUID = -7295663469945102246L
    }

}
