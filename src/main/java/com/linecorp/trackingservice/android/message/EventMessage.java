/*
 * Base for named events. The constructor normalizes the event name and keeps the parameter map.
 * toJson turns both into the body, which Message2.toBytes then extends with the common fields.
 */
package com.linecorp.trackingservice.android.message;

import java.util.Locale;
import java.util.Map;

import com.linecorp.trackingservice.android.TrackingServiceContext;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventMessage extends Message2 {

    public final String eventName;
    private final Map<String, String> eventParams;

    protected EventMessage(final Type2 type, final TrackingServiceContext context, final String eventName, final Map<String, String> eventParams) {
        super(type, context);

        // A null name becomes "", and any other name is trimmed and lower-cased with Locale.US so
        // the result does not depend on the device locale: " Purchase " gives "purchase".
        this.eventName = eventName == null ? "" : eventName.trim().toLowerCase(Locale.US);
        this.eventParams = eventParams;
    }

    @Override
    protected final JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("eventName", this.eventName);

        // eventParams is left out of the JSON when the map is null or empty.
        if (this.eventParams != null && !this.eventParams.isEmpty()) {
            json.put("eventParams", new JSONObject(this.eventParams));
        }

        return json;
    }

}
