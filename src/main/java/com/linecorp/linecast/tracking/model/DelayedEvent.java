/*
 * Holds an event name, its parameters and a delay in seconds for TrackingServiceTracker. That
 * tracker sends an event whose delay is above zero after that many seconds, and sends any other
 * event at once.
 */
package com.linecorp.linecast.tracking.model;

import androidx.annotation.NonNull;

import java.util.Map;

public final class DelayedEvent {

    @NonNull public String name;

    @NonNull public Map<String, String> params;

    public long delaySeconds;

    public DelayedEvent(@NonNull final String name,
                        @NonNull final Map<String, String> params) {
        // With a delay of zero the event is sent as soon as it is tracked.
        this(name, params, 0L);
    }

    public DelayedEvent(@NonNull final String name,
                        @NonNull final Map<String, String> params, final long delaySeconds) {
        this.name = name;
        this.params = params;
        this.delaySeconds = delaySeconds;
    }

}
