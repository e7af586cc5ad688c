/*
 * Callback receiving each BillingResult, including immediate failures reported by
 * BillingManager.purchase.
 */
package jp.quatenex.common.android.billing2;

public interface PurchaseListener {

	void onPurchaseResult(BillingResult result);
}
