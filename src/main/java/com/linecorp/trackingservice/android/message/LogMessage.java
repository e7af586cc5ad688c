/*
 * Public event message of type LOG that adds nothing to EventMessage, so name normalization and
 * the eventName and eventParams body come from there.
 */
package com.linecorp.trackingservice.android.message;

import java.util.Map;

import com.linecorp.trackingservice.android.TrackingServiceContext;

public final class LogMessage extends EventMessage {
    private static final Type2 TYPE = Type2.LOG;

    public LogMessage(final TrackingServiceContext context, final String eventName, final Map<String, String> eventParams) {
        super(TYPE, context, eventName, eventParams);
    }
}
