/*
 * Immutable holder of four long settings, read back through Lombok getters; the delay fields are
 * named in milliseconds, while nothing here fixes the unit of the pledge durations or checks that
 * the minimum is below the maximum.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Value;

@Value
public final class ServiceConfigView {
    long rtmpDelayMillis;
    long hlsDelayMillis;
    long minPledgeDuration;
    long maxPledgeDuration;

    public ServiceConfigView(long rtmpDelayMillis,
                             long hlsDelayMillis,
                             long minPledgeDuration,
                             long maxPledgeDuration) {
        this.rtmpDelayMillis = rtmpDelayMillis;
        this.hlsDelayMillis = hlsDelayMillis;
        this.minPledgeDuration = minPledgeDuration;
        this.maxPledgeDuration = maxPledgeDuration;
    }
}
