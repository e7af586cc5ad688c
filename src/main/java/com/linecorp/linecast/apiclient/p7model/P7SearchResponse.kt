/*
 * Holds a search reply: status code, optional message and an optional result that groups matching
 * streams, streamers and channels.
 */
package com.linecorp.linecast.apiclient.p7model

data class P7SearchResponse(
        override val code: Int,
        override val message: String?,
        override val result: Result?
) : IResultContainer<P7SearchResponse.Result> {
    /**
     * Streams and streamers arrive paginated, channels as a plain list; any group may be null.
     */
    data class Result(
            val streamViews: PaginationContainer<StreamView>?,
            val streamerViews: PaginationContainer<StreamerFollowingView>?,
            val channelViews: List<ChannelFollowingView>?
    )
}
