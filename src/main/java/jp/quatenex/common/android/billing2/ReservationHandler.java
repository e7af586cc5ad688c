/*
 * Registered per key in BillingManager, it turns an order into a ReservationResult.
 */
package jp.quatenex.common.android.billing2;

public interface ReservationHandler {
	public ReservationResult reserve(OrderInfo info);
}
