/*
 * Represents one log record as JSON text with a timestamp and a store id, where id -1 marks a
 * record that is not stored yet. The factory methods reject empty or oversized data. toJsonArray
 * gathers unsent records into one JSON array and flags unparsable ones as sent, so they are
 * skipped next time.
 */
package com.linecorp.trackingservice.android.payload;

import com.linecorp.trackingservice.android.util.Logger;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogEntry {
    private static final String tag = "TrackingService." + LogEntry.class.getSimpleName();

    public static final Charset charset = Charset.forName("utf-8");

    /**
     * Volatile, like sent, so a change made on one thread is visible to other threads; any value
     * above -1 counts as stored.
     */
    public volatile long 		id;
    public final 	 String 	data;
    public final 	 long 		timestamp;
    
    public volatile boolean 	sent = false;

    private LogEntry(final long timestamp, final String data, final long id) {
        this.id 		= id;
        this.data 		= data;
        this.timestamp 	= timestamp;
    }
    
    public final boolean isStored() {
        return this.id > -1;
    }
    
    public static JSONArray toJsonArray(final List<LogEntry> entries) {
        final JSONArray eventArray = new JSONArray();
        
        for (final LogEntry entry : entries) {
            
            // Entries already flagged as sent are left out, so the array can hold fewer items than
            // the list.
            if (!entry.sent) {
                try {
                    final JSONObject eventObject = new JSONObject(entry.data);
                    if (eventObject.length() > 0) {
                        eventArray.put(eventObject);
                    } else {
                        entry.sent = true;
                        Logger.warning(tag, "entry object is invalid.");
                    }
                } catch (Exception e) {
                    entry.sent = true;
                    Logger.warning(tag, "invalid bytes of event received. ignore it.", e);
                }
            }
        }
        
        Logger.debug(tag, "toJSONArray : " + eventArray.length());
        
        return eventArray;
    }

    public static LogEntry fromBytes(final byte[] bytes) {
        if (bytes == null) {
            Logger.debug(tag, "bytes is null.");
            return null;
        }
        // The cap is 100 * 1024 = 102400 bytes, and create applies the same number to the decoded
        // character count.
        if (bytes.length > 100 * 1024) {
            Logger.debug(tag, "bytes is too long.");
            return null;
        }
        // A new entry takes the current time and id -1 because it has not been stored yet.
        return LogEntry.create(System.currentTimeMillis(), new String(bytes, charset), -1);
    }

    public static LogEntry create(final long timestamp, final String data, final long id) {
        if (data == null || data.isEmpty()) {
            Logger.debug(tag, "data is empty.");
            return null;
        }
        if (data.length() > 100 * 1024) {
            Logger.debug(tag, "bytes is too long.");
            return null;
        }
        return new LogEntry(timestamp, data, id);
    }
}
