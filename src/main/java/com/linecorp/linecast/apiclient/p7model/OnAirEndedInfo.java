/*
 * Immutable, serializable summary of end-of-broadcast counters plus server time info, with every
 * count held as a long and set once by the constructor.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Value;

@Value
public class OnAirEndedInfo implements Serializable {
    private static final long serialVersionUID = 8381852020564895103L;

    long heartCount;
    long newFanCount;
    long rubyCount;
    long shareCount;
    long totalFanCount;
    long viewerCount;
    long rewardedRubyCount;
    ServerTime timeInfo;

    /**
     * Arguments follow field order, and serializing an instance whose timeInfo is non-null
     * requires ServerTime to be Serializable as well.
     */
    public OnAirEndedInfo(long heartCount, long newFanCount, long rubyCount, long shareCount, long totalFanCount,
                          long viewerCount, long rewardedRubyCount, ServerTime timeInfo) {
        this.heartCount = heartCount;
        this.newFanCount = newFanCount;
        this.rubyCount = rubyCount;
        this.shareCount = shareCount;
        this.totalFanCount = totalFanCount;
        this.viewerCount = viewerCount;
        this.rewardedRubyCount = rewardedRubyCount;
        this.timeInfo = timeInfo;
    }

}
