package com.linecorp.trackingservice.android.message;

import com.linecorp.trackingservice.android.TrackingServiceContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its body is made up of the device attributes of the context's DeviceInfo2 (toMap).
 */
public final class StartMessage extends Message2 {
    private static final Type2 TYPE = Type2.START;

    public StartMessage(final TrackingServiceContext context) {
        super(TYPE, context);
    }

    @Override
    protected final JSONObject toJson() throws JSONException {
        // The device attributes are gathered at serialization time, not when the message is
        // constructed.
        return new JSONObject(this.versionInfo.toMap());
    }
}
