/*
 * Pairs a compact streamer summary with a mutable following flag.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public class StreamerAndFollowingView {
    private StreamerTinyView streamer;
    private boolean following;
}
