/*
 * Final subclass of ApiError3 that forwards the HttpException to its superclass constructor.
 */
package com.linecorp.linecast.apiclient.caller;

import retrofit2.HttpException;

public final class QueryResponse extends com.linecorp.linecast.apiclient.error.ApiError3 {

    public QueryResponse(HttpException response) {
        super(response);
    }
}
