/*
 * Immutable pairing of a StreamerView with a ServerTime; Lombok @Data adds getters, equals,
 * hashCode and toString over both fields.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public final class FeaturedScheduleView {
    private final StreamerView streamerView;
    private final ServerTime timeInfo;

    public FeaturedScheduleView(StreamerView streamerView, ServerTime timeInfo) {
        this.streamerView = streamerView;
        this.timeInfo = timeInfo;
    }
}
