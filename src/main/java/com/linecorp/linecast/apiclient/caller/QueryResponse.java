package com.linecorp.linecast.apiclient.caller;

import retrofit2.HttpException;

public final class QueryResponse extends BaseResponse {

    public QueryResponse(HttpException response) {
        super(response);
    }
}
