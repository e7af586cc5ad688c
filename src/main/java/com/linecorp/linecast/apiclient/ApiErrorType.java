package com.linecorp.linecast.apiclient;

/**
 * Error codes that ErrorMapper and ErrorMessages turn into messages. Network failures use -2, as
 * the status-code mappings do; an authentication failure is the HTTP 401 that QueryResponse
 * stands for. The other codes get the general message.
 */
public final class ApiErrorType {
    public static final int NETWORK = -2;
    public static final int NETWORK_ERROR = NETWORK;
    public static final int AUTH_FAIL = 401;
    public static final int AUTH_FAILED = AUTH_FAIL;
    public static final int GENERAL_ERROR = -1;
    public static final int LOGOUT_ERROR = -3;
    public static final int USER_NOT_FOUND = 404;

    private ApiErrorType() {
    }
}
