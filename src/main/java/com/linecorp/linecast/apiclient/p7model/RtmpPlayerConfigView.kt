/*
 * Player buffer durations as plain Ints plus an optional list of RTMP edge URLs; being a data
 * class, it compares by value.
 */
package com.linecorp.linecast.apiclient.p7model

data class RtmpPlayerConfigView(val bufferDurationForPlayback: Int,
                                val bufferDurationForPlaybackAfterRebuffer: Int,
                                val maxBufferDuration: Int,
                                val minBufferDuration: Int,
                                val rtmpEdgeUrls: List<String>?)
