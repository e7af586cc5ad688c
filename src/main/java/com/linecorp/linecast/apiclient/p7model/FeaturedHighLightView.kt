/*
 * Value record for a featured highlight: a stream, its ruby count and video links.
 */
package com.linecorp.linecast.apiclient.p7model

data class FeaturedHighLightView(
        val id: Int,
        val streamView: StreamView?,
        val streamRubyCount: Long,
        val thumbnailImageUrl: String?,
        val videoUrl: String?,
        val videoTitle: String?)
