package com.linecorp.linecast.apiclient.error;

/**
 * The other name callers use for a network error (ApiError2).
 */
public interface NetworkError {
}
