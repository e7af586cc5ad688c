package com.linecorp.linecast.apiclient.error;

import com.linecorp.linecast.apiclient.caller.ApiBaseException;

/**
 * A network error: the call got no HTTP response (caller.ApiException).
 */
public abstract class ApiError2 extends ApiBaseException implements NetworkError {

    protected ApiError2() {
        super();
    }

    protected ApiError2(Throwable cause) {
        super(cause);
    }
}
