package com.linecorp.linecast.apiclient.caller;

import f.a.a.b_2;

/**
 * Wraps a raw response of type b_2; all parsing happens in BaseResponse.
 */
public final class HeaderResponse extends BaseResponse {

    public HeaderResponse(b_2 response) {
        super(response);
    }
}
