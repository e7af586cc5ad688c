/*
 * Response that wraps the streaming URL info, which may be null.
 */
package com.linecorp.linecast.apiclient.p7model

data class StreamOnAirView(
    val urlInfo: StreamingUrlInfo?
)
