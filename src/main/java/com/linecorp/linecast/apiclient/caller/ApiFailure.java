package com.linecorp.linecast.apiclient.caller;

/**
 * What a failed API call delivers to its subscriber (RxErrorCallAdapterFactory): the parent of
 * every API error type, or itself when the failure fits none of them. The cause, when known, is
 * kept.
 */
public class ApiFailure extends Exception {

    public ApiFailure() {
        super();
    }

    public ApiFailure(Throwable cause) {
        super(cause);
    }
}
