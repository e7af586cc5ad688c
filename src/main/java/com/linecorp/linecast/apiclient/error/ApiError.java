package com.linecorp.linecast.apiclient.error;

import com.linecorp.linecast.apiclient.caller.ApiBaseException;

/**
 * An error the server answered with: the parsed error responses (caller.BaseResponse and its
 * status-code subclasses), which carry the server's message.
 */
public abstract class ApiError extends ApiBaseException {

    protected ApiError() {
        super();
    }
}
