package com.linecorp.linecast.apiclient.error;

/**
 * An error the server answered with: the parsed error responses (BaseResponse and its status-code
 * subclasses) carry the server's message.
 */
public interface ApiError {
    String getMessage();
}
