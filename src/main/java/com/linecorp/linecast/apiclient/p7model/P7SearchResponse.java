/*
 * Search response whose result holds matching streams and streamers as paginated sets, and
 * channels as a plain unpaginated list.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

@EqualsAndHashCode(callSuper = false)
@ToString
public class P7SearchResponse extends ResultContainer<P7SearchResponse.Result> {

    @Value
    public static class Result {
        private final PaginationContainer<StreamView> streamViews;
        private final PaginationContainer<StreamerFollowingView> streamerViews;
        private final List<ChannelFollowingView> channelViews;
    }

}
