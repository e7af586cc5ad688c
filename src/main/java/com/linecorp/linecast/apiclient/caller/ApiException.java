/*
 * Final subclass of ApiError2 that adds nothing and forwards both constructors to its superclass.
 */
package com.linecorp.linecast.apiclient.caller;

public final class ApiException extends com.linecorp.linecast.apiclient.error.ApiError2 {

    public ApiException() {
        super();
    }

    public ApiException(Throwable throwable) {
        super(throwable);
    }

}
