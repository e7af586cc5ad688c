/*
 * Checked exception that carries an ErrorType classifying the failure, which callers read through
 * getError.
 */
package jp.quatenex.common.android.notice.model;

public final class NoticeException extends Exception {

    protected ErrorType error;

    public NoticeException(ErrorType code, String message) {
        super(message);
        this.error = code;
    }

    public NoticeException(ErrorType error, byte b) {
        this.error = error;
    }

    /**
     * Without a message, getMessage returns null; only the two-argument constructor sets one.
     */
    public NoticeException(ErrorType type) {
        error = type;
    }

    public final ErrorType getError() {
        return this.error;
    }

    public enum ErrorType {
        ILLEGAL_PARAMETER, NETWORK_ERROR, SERVER_ERROR, UNKNOWN_ERROR, NO_DATA
    }

}
