/*
 * Immutable set of four integer buffer-duration settings, with separate playback values before and
 * after a rebuffer.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Value;

@Value
public class HlsPlayerConfigView {
    private int bufferDurationForPlayback;
    private int bufferDurationForPlaybackAfterRebuffer;
    private int maxBufferDuration;
    private int minBufferDuration;
}
