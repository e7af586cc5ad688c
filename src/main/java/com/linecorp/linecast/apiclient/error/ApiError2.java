package com.linecorp.linecast.apiclient.error;

/**
 * A network error: the call got no HTTP response (caller.ApiException).
 */
public interface ApiError2 {
}
