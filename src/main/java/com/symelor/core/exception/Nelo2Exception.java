package com.symelor.core.exception;

/**
 * Raised by the log client when a log cannot be built, stored or sent.
 */
public class Nelo2Exception extends Exception {
    public Nelo2Exception(String message) {
        super(message);
    }

    public Nelo2Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
