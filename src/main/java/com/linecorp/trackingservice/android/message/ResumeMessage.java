/*
 * Message of type RESUME whose body carries the context's session time. The time is copied into a
 * final field when the message is built, not when it is serialized.
 */
package com.linecorp.trackingservice.android.message;

import com.linecorp.trackingservice.android.TrackingServiceContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResumeMessage extends Message2 {
    public static final Type2 TYPE = Type2.RESUME;

    public final long sessionTime;

    public ResumeMessage(final TrackingServiceContext context) {
        super(TYPE, context);

        this.sessionTime = context.sessionTime;
    }

    @Override
    protected final JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("sessionTime", this.sessionTime);
        return json;
    }
}
