/*
 * Bundles the maximum on-air duration in seconds with optional streaming URL info, and is
 * Java-serializable with a fixed version identifier.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class RecorderSettingView(
    val maxOnAirDurationSec: Int,
    val urlInfo: StreamingUrlInfo?
) : Serializable {

    companion object {
        private const val serialVersionUID: Long = 1984811504210233936L
    }
}
