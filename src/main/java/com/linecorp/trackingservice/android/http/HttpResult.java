/*
 * Wraps either a thrown exception or a received status, headers and body for one request, and
 * decides whether the send counts as a success.
 */
package com.linecorp.trackingservice.android.http;

import com.linecorp.trackingservice.android.util.Logger;

import java.util.Map;

public class HttpResult {
    private static final String tag = "TrackingService." + HttpResult.class.getSimpleName();
    
    private final HttpRequest request;
    private final int statusCode;
    public final String responseBody;
    private final Map<String, String> responseHeaders;

    private final Exception exception;

    public HttpResult(final HttpRequest request, final Exception e) {
        this.request 		= request;
        this.statusCode 	= 0;
        this.responseBody 	= null;
        this.responseHeaders = null;
        this.exception 		= e;
    }

    public HttpResult(final HttpRequest request, final int statusCode, final Map<String, String> headers, final String responseBody) {
        this.request 		= request;
        this.statusCode 	= statusCode;
        this.responseBody 	= responseBody;
        this.responseHeaders = headers;
        
        this.exception 		= null;
    }

    /**
     * An exception result, whose status is fixed at 0, is never a success.
     */
    public final boolean isSuccess() {
        if (this.exception != null) {
            return false;
        }
        return checkStatus();
    }
    
    private boolean checkStatus() {
        if (this.statusCode >= 200 && this.statusCode < 300) {
        } else if (this.statusCode == 400) {
            Logger.error(tag, "bad request status received. some of event data may corrupted.; statusCode = " + this.statusCode);
        } else {
            // Every other status fails, including 1xx and 3xx.
            Logger.debug(tag, "[HttpError] statusCode = " + this.statusCode + " responseMessage : " + this.responseBody);
            return false;
        }
        return true;
    }
    
    public final String describe() {
        // An exception result gives only the exception's text; otherwise the status and any
        // response body are given, for example "[HttpError] statusCode = 503".
        if (this.exception != null) {
            return this.exception.toString();
        }
        
        final StringBuilder sb = new StringBuilder(128);
        sb.append("[HttpError] statusCode = " + this.statusCode);
        if (this.responseBody != null) {
            sb.append(", responseBody : " + responseBody);
        }
        
        return sb.toString();
    }
}
