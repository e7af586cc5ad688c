/*
 * Message of type ACTIVITY whose body is only the activity value.
 */
package com.linecorp.trackingservice.android.message;

import com.linecorp.trackingservice.android.TrackingServiceContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityMessage extends Message2 {
    private static final Type2 TYPE = Type2.ACTIVITY;

    /**
     * Written directly on the instance; toJson copies whatever it holds when it runs, under the
     * key "activity".
     */
    public String activity;

    protected ActivityMessage(final TrackingServiceContext context) {
        super(TYPE, context);
    }

    @Override
    protected final JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("activity", this.activity);
        return json;
    }
}
