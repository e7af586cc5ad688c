package com.linecorp.linecast.apiclient.caller;

import f.a.a.b_2;

public final class QueryResponse extends BaseResponse {

    public QueryResponse(b_2 response) {
        super(response);
    }
}
