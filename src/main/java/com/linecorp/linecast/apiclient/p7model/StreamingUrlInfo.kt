/*
 * Groups one stream's endpoint, key, query string and quality settings, and joins the first three
 * into an RTMP URL.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

/**
 * Stream information.
 */
data class StreamingUrlInfo(
        val streamId: String?,
        val streamKey: String?,
        val streamingUrl: String?,
        val queryString: String?,
        val quality: StreamingQuality?,
        val audioQuality: AudioQualityView?
) : Serializable {

    /**
     * Built on each read: U, K and Q give "U/K?Q", and a null or blank Q gives "U/K".
     */
    val rtmpUrl: String?
        get() = if (queryString.isNullOrBlank()) {
            "$streamingUrl/$streamKey"
        } else {
            "$streamingUrl/$streamKey?$queryString"
        }

    companion object {

        private const val serialVersionUID = 5529352813026819999L
    }
}
