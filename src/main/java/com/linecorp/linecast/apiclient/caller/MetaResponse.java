package com.linecorp.linecast.apiclient.caller;

import retrofit2.HttpException;

/**
 * Wraps a raw response of type HttpException; all parsing happens in BaseResponse.
 */
public final class MetaResponse extends BaseResponse {
    public MetaResponse(HttpException response) {
        super(response);
    }
}
