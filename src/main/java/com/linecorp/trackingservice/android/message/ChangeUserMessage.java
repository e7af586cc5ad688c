/*
 * Message of type CHANGE_USER whose toJson body is empty, so its JSON holds only the common fields
 * Message2.toBytes adds, including the current user ids.
 */
package com.linecorp.trackingservice.android.message;

import com.linecorp.trackingservice.android.TrackingServiceContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChangeUserMessage extends Message2 {
    private static final Type2 TYPE = Type2.CHANGE_USER;

    public ChangeUserMessage(final TrackingServiceContext context) {
        super(TYPE, context);
    }

    @Override
    protected final JSONObject toJson() throws JSONException {
        return new JSONObject();
    }
}
