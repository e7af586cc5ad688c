/*
 * Checked exception that wraps a response code and message in an IabResult kept in the error
 * field. The message becomes the exception message, and a cause can be attached.
 */
package jp.quatenex.common.android.billing.async;

public final class BillingException extends Exception {
    IabResult error;

    private BillingException(IabResult error) {
        this(error, null);
    }

    public BillingException(int response, String message) {
        this(new IabResult(response, message));
    }

    private BillingException(IabResult error, Exception cause) {
        super(error.message, cause);
        this.error = error;
    }

    public BillingException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }
}
