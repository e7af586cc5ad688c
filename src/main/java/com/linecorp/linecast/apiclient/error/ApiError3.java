package com.linecorp.linecast.apiclient.error;

/**
 * An authentication failure: the server answered 401 (caller.QueryResponse).
 */
public interface ApiError3 {
}
