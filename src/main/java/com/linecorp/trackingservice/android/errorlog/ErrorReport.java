/*
 * Captures one error with its creation time, code, message and location, and turns it into UTF-8
 * JSON bytes for the log store.
 */
package com.linecorp.trackingservice.android.errorlog;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

final class ErrorReport {
	public final Charset charset = Charset.forName("utf-8");
    private final long timestamp;
    private final String errorCode;
    private final String message;
    private final String location;
    
    public ErrorReport(final String errorCode, final String message, final String location) {
    	this.timestamp = System.currentTimeMillis();
    	this.errorCode = errorCode;
    	this.message = message;
    	this.location = location;
    }
    
    public final byte[] toBytes() {
        try {
            final JSONObject json = new JSONObject();
            json.put("timestamp", this.timestamp);
            json.put("errorCode", this.errorCode);
            json.put("message", 	this.message);
            json.put("location", 	this.location);
            return json.toString().getBytes(charset);
        } catch (final JSONException e) {
        }
        // Null stands for a JSONException, and the caller then drops the report without storing
        // it.
        return null;
    }
}
