package com.linecorp.linecast.apiclient.caller;

/**
* 실제 응답 바디값이 없을 때 사용한다.
*/

public final class EmptyResponse extends BaseResponse {

    /**
     * Passing null skips body parsing, so code stays 0 and message null.
     */
    protected EmptyResponse() {
        super(null);
    }

}
