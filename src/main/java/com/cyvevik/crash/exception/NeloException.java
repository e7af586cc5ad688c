package com.cyvevik.crash.exception;

/**
 * Raised by the crash reporter when a log cannot be built or sent (missing settings, no
 * transport, invalid project information).
 */
public class NeloException extends Exception {
    public NeloException(String message) {
        super(message);
    }

    public NeloException(String title, String message) {
        super(title + message);
    }
}
