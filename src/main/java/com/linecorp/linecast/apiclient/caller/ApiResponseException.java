package com.linecorp.linecast.apiclient.caller;

import f.a.a.b_2;

/**
 * Unlike ApiException, this one can carry the raw response b_2.
 */
public final class ApiResponseException extends ApiBaseException {

    public ApiResponseException() {
        super();
    }

    public ApiResponseException(b_2 response) {
        super(response);
    }
}
