package jp.quatenex.common.android.billing.async;

/**
 * Result of an in-app billing operation: the store's response code (0 is success) and a message.
 */
public final class IabResult {
    public int responseCode;
    public String message;

    public IabResult(int responseCode) {
        this(responseCode, "");
    }

    public IabResult(int responseCode, String message) {
        set(responseCode, message);
    }

    public void set(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + responseCode + " " + message;
    }
}
