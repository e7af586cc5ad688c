package com.linecorp.linecast.apiclient.caller;

import retrofit2.HttpException;

/**
 * Wraps a raw response of type HttpException; all parsing happens in BaseResponse.
 */
public final class ErrorResponse extends BaseResponse {

    public ErrorResponse(HttpException response) {
        super(response);
    }

}
