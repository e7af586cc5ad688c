/*
 * Immutable holder for a single current-time value, with Lombok getters and equality.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Value;

@Value
public final class ServerTimeView {
    long currentTime;

    public ServerTimeView(long currentTime) {
        this.currentTime = currentTime;
    }
}
