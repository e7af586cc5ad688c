/*
 * Holds four integer buffer durations that configure HLS playback, rebuffering and buffer bounds.
 */
package com.linecorp.linecast.apiclient.p7model

data class HlsPlayerConfigView(
        val bufferDurationForPlayback: Int,
        val bufferDurationForPlaybackAfterRebuffer: Int,
        val maxBufferDuration: Int,
        val minBufferDuration: Int
)
