/*
 * Wraps any Exception as an IOException, keeping it as the cause, so it can pass through
 * IO-declared methods.
 */
package jp.quatenex.toybox.cache;

import java.io.IOException;

/**
 * IOExceptionのWrapper
 */
public final class CacheIOException extends IOException {
    public CacheIOException(Exception e) {
        super(e);
    }
}
