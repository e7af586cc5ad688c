/*
 * Holds the outcome of a purchase confirmation for one order key. Status starts at 99 and only 0
 * counts as success, while retry defaults to true until a caller clears it.
 */
package jp.quatenex.common.android.billing.model2;

public final class ConfirmResult {
	public int status = 99;
	public String message = "";
	public String errorCode = "";
	public String returnParam = "";
	public String level = "";
	public boolean retry = true;
	public String orderKey = "";

	public ConfirmResult(String orderKey) {
		this.orderKey = orderKey;
	}

	public final boolean isSuccess() {
		return this.status == 0;
	}

	/**
	 * The order key is left out of this text.
	 */
	public final String toString() {
		return "ConfirmResult [status=" + this.status + ", message="
				+ this.message + ", errorCode=" + this.errorCode
				+ ", returnParam=" + this.returnParam + ", level=" + this.level
				+ ", retry=" + this.retry + "]";
	}
}
