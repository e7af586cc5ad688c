package com.linecorp.trackingservice.android.message;

import java.util.Map;

import com.linecorp.trackingservice.android.TrackingServiceContext;

public final class TraceMessage extends EventMessage {
    private static final Type2 TYPE = Type2.TRACE;

    /**
     * Built like LogMessage: the context, name and parameters go to the base with the TRACE type.
     */
    protected TraceMessage(final TrackingServiceContext context, final String eventName, final Map<String, String> eventParams) {
        super(TYPE, context, eventName, eventParams);
    }
}
