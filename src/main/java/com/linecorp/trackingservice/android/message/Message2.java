/*
 * Base for the tracking messages. A subclass supplies its own JSON body through toJson. toBytes
 * adds the type code, timestamps, user ids, version fields and a sequence number, then encodes the
 * result as UTF-8 bytes. The constructor captures the time and the context's start time, user and
 * storage objects, so later reassignment of those context fields does not reach a built message.
 * Sequence numbers come from one counter shared by all messages.
 */
package com.linecorp.trackingservice.android.message;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.linecorp.trackingservice.android.TrackingServiceContext;
import com.linecorp.trackingservice.android.payload.DeviceInfo2;
import com.linecorp.trackingservice.android.payload.UserIds;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Message2 {

    public static enum Type2 {
        START("S"), RESUME("R"), PAUSE("P"), ACTIVITY("A"), CHANGE_USER("C"), LOG("L"), TRACE("T");

        public final String code;

        Type2(final String code) {
            this.code = code;
        }
    }

    public static final Charset CHARSET = Charset.forName("utf-8");
    /**
     * Process-wide source of sequence numbers; incrementAndGet starts at 0, so the first number
     * drawn is 1.
     */
    public static final AtomicInteger sequenceCounter = new AtomicInteger();

    public final long startTime;
    public final long timestamp;
    public final DeviceInfo2 versionInfo;
    public final UserIds extras;
    public final Type2 type;
    private int sequence;

    protected Message2(final Type2 type, final TrackingServiceContext context) {
        this.type = type;
        this.timestamp = System.currentTimeMillis();

        // When the context has no positive start time, startTime falls back to this message's own
        // timestamp, so the two fields are then equal.
        this.startTime = context.startTime > 0 ? context.startTime : this.timestamp;
        this.extras = context.user;
        this.versionInfo = context.storage;
        this.sequence = -1;
    }

    /**
     * Synchronized so concurrent calls on one message draw at most one sequence number. Returns
     * null when building the JSON throws JSONException.
     */
    public final synchronized byte[] toBytes() {
        final JSONObject json;
        boolean sequenceUsed = false;
        try {
            json = this.toJson();
            json.put("type", this.type.code);
            json.put("timestamp", this.timestamp);
            json.put("startTime", this.startTime);

            final Map<String, String> ids = this.extras.toMap();
            final DeviceInfo2 version = this.versionInfo;
            final Map<String, String> extras = new LinkedHashMap<String, String>();
            extras.put("aVer", version.appVersion);
            extras.put("pVer", version.platformVersion);
            extras.put("mVer", version.osVersion);
            extras.put("c", version.country);

            // Version fields are merged over the user id map, so on a key clash the version value
            // wins. Every entry then becomes a top-level JSON key and overwrites any body or
            // header key of the same name.
            ids.putAll(extras);

            for (final Map.Entry<String, String> entry : ids.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }

            // a message keeps its sequence number once assigned
            if (this.sequence < 0) {
                this.sequence = sequenceCounter.incrementAndGet();
                sequenceUsed = true;
            }
            json.put("seq", this.sequence);

        } catch (final JSONException e) {
            // Only a number drawn in this same call is handed back to the counter.
            if (sequenceUsed) {
                sequenceCounter.decrementAndGet();
            }
            return null;
        }

        return json.toString().getBytes(CHARSET);
    }

    protected abstract JSONObject toJson() throws JSONException;

}
