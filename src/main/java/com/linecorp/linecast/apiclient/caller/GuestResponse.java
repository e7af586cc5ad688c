package com.linecorp.linecast.apiclient.caller;

import retrofit2.HttpException;

/**
 * Wraps a raw response of type HttpException; all parsing happens in BaseResponse.
 */
public final class GuestResponse extends BaseResponse {

    public GuestResponse(HttpException response) {
        super(response);
    }

}
