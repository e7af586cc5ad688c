/*
 * Immutable ban record holding a reason and start and end times. The times are boxed Longs, so
 * they may be null, and Lombok's constructor takes all three fields in declared order.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Data;

@Data
public final class StreamerBannedView implements Serializable {
    private final String reason;
    private final Long startTime;
    private final Long endTime;

    private static final long serialVersionUID = -2569630685431514830L;
}
