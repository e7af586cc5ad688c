/*
 * Extends P7Stream with a streamer view that also carries a following flag.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public class StreamFollowingView extends P7Stream {
    private StreamerFollowingView streamer;
}
