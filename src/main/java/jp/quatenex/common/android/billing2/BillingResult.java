/*
 * Carries the outcome of one purchase to PurchaseListener: a success flag, the order's returnParam
 * echoed back, and a StatusMessage describing any failure.
 */
package jp.quatenex.common.android.billing2;

/**
 * callback 결과 전체
 */
public final class BillingResult {

	/** 구매결과 */
	public boolean success;

	/** OrderInfo.returnParam value */
	public String returnParam;

	/** 에러정보 */
	public StatusMessage error; 

	public BillingResult(boolean success, String returnParam, StatusMessage error) {
		super();
		this.success = success;
		this.returnParam = returnParam;
		this.error = error;
	}

	@Override
	public final String toString() {
		return "BillingResult [result=" + success + ", returnParam=" + returnParam + ", error=" + error + "]";
	}	
}
