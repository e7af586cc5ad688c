/*
 * Carries one set of streaming encoder settings (bitrates, frame rate and interval, profile and
 * resolution) as a serializable value object.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

/**
 * abp and abpMinVideoBitrate are nullable, so an absent value stays distinct from false or zero.
 */
data class StreamingQuality(
        val audioBitrate: Int,
        val frameIntervalInMs: Int,
        val framePerSecond: Int,
        val profile: String?,
        val resolution: Int,
        val videoBitrate: Int,
        val abp: Boolean?,
        val abpMinVideoBitrate: Int?


) : Serializable {

    companion object {
        private val serialVersionUID = -4379915683337567777L
    }
}
