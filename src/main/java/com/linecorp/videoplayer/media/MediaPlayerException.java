/*
 * Checked exception that carries an int error code. Only the (errorCode, message) constructor sets
 * the code; every other constructor leaves UNKNOWN_ERROR (0).
 */
package com.linecorp.videoplayer.media;

public class MediaPlayerException extends Exception {
    public static final int UNKNOWN_ERROR = 0;
    private int errorCode = UNKNOWN_ERROR;

    public MediaPlayerException() {
        super();
    }

    public MediaPlayerException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public MediaPlayerException(String message) {
        super(message);
    }

    public MediaPlayerException(String message, Throwable cause) {
        super(message, cause);
    }

    public MediaPlayerException(Throwable cause) {
        super(cause);
    }

    /**
     * Returns 0 unless the exception was built with an explicit code; MediaVideoPlayer.onError
     * passes its extra value here, for example -110.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
