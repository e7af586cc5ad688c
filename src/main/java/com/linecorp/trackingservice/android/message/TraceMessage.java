package com.linecorp.trackingservice.android.message;

public final class TraceMessage extends EventMessage {
    private static final Type2 TYPE = Type2.TRACE;

    /**
     * The null context reaches Message2 and throws a NullPointerException there.
     */
    protected TraceMessage() {
        super(null, null, null, null);
    }
}
