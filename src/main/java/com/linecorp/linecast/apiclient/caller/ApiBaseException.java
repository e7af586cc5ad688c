package com.linecorp.linecast.apiclient.caller;

/**
 * Parent of the API errors: network errors without a response (ApiException), responses that
 * could not be read (ApiResponseException, which keeps the HTTP error as its cause) and the parsed
 * error responses (BaseResponse and its status-code subclasses).
 */
public class ApiBaseException extends ApiFailure {

    public ApiBaseException() {
        super();
    }

    public ApiBaseException(Throwable throwable) {
        super(throwable);
    }
}
