/*
 * Serializable, immutable triple of current, start and end times as longs; Lombok @Value supplies
 * getters and equality.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Value;

@Value
public final class ServerTime implements Serializable {
    private static final long serialVersionUID = -809363271668968725L;

    long currentTime;
    long startTime;
    long endTime;

    public ServerTime(long currentTime, long startTime, long endTime) {
        this.currentTime = currentTime;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Plain subtraction: for example, a start of 1000 and an end of 4000 give 3000, and an end
     * before the start gives a negative result.
     */
    public long getDuration() {
        return endTime - startTime;
    }
}
