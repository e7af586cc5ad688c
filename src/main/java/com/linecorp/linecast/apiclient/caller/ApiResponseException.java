package com.linecorp.linecast.apiclient.caller;

import retrofit2.HttpException;

/**
 * Unlike ApiException, this one can carry the raw response HttpException.
 */
public final class ApiResponseException extends ApiBaseException {

    public ApiResponseException() {
        super();
    }

    public ApiResponseException(HttpException response) {
        super(response);
    }
}
