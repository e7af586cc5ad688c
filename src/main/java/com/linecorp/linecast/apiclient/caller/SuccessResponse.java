package com.linecorp.linecast.apiclient.caller;

import retrofit2.HttpException;

/**
 * Wraps a raw response of type HttpException; all parsing happens in BaseResponse.
 */
public final class SuccessResponse extends BaseResponse {

    public SuccessResponse(HttpException response) {
        super(response);
    }

}
