package com.linecorp.linecast.apiclient.caller;

import f.a.a.b_2;

/**
 * Wraps a raw response of type b_2; all parsing happens in BaseResponse.
 */
public final class GuestResponse extends BaseResponse {

    public GuestResponse(b_2 response) {
        super(response);
    }

}
