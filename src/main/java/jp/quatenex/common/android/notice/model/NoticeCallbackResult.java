package jp.quatenex.common.android.notice.model;

/**
 * Carries either data or an error. The two constructors each clear the other field.
 */
public class NoticeCallbackResult<T> {

    /**
     * Generic value
     */
    public T data;

    /**
     * Error object
     */
    public NoticeException error;

    /**
     * Empty constructor
     */
    public NoticeCallbackResult() {
        super();
    }

    /**
     * Constructor for success
     *
     * @param response Response value
     */
    public NoticeCallbackResult(T response) {
        // Passing null here yields a result with neither data nor error set.
        this.data = response;
        this.error = null;
    }

    /**
     * Constructor with error
     *
     * @param noticeException Error object
     */
    public NoticeCallbackResult(NoticeException noticeException) {
        this.error = noticeException;
        this.data = null;
    }

    /**
     * Get response value
     */
    public final T getData() {
        return data;
    }

    /**
     * If there is response value
     */
    public final boolean hasData() {
        return data != null;
    }

    /**
     * Whether there is an error or not
     */
    public final boolean hasError() {
        // This is derived only from error: a result with null data and no error reports no error.
        return error != null;
    }

    @Override
    public String toString() {
        return "NoticeCallbackResult {" + "\n" +
                "data:" + data + "\n" +
                "error:" + error + "\n" +
                "}";
    }

}
