/*
 * Immutable RTMP player config: four buffer duration settings and a list of edge URLs.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.List;

import lombok.Value;

@Value
public class RtmpPlayerConfigView {
    int bufferDurationForPlayback;
    int bufferDurationForPlaybackAfterRebuffer;
    int maxBufferDuration;
    int minBufferDuration;

    List<String> rtmpEdgeUrls;
}
