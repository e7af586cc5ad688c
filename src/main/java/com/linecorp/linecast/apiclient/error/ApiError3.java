package com.linecorp.linecast.apiclient.error;

import com.linecorp.linecast.apiclient.caller.BaseResponse;

import retrofit2.HttpException;

/**
 * An authentication failure: the server answered 401 (caller.QueryResponse).
 */
public abstract class ApiError3 extends BaseResponse {

    protected ApiError3(HttpException response) {
        super(response);
    }
}
