/*
 * Immutable serializable view holding only a channel name; two instances are equal exactly when
 * their names are equal, null included.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.ToString;
import lombok.Value;

@Value
@ToString
public class ChannelSnapshotView implements Serializable {
    private static final long serialVersionUID = -908424928565232409L;

    private final String channelName;

    public ChannelSnapshotView(String channelName) {
        this.channelName = channelName;
    }
}
