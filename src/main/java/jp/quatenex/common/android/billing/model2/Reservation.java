/*
 * Bundles the Context, handler, listener and order info of a pending purchase, plus a server order
 * id that starts as an empty string.
 */
package jp.quatenex.common.android.billing.model2;

import android.content.Context;

import jp.quatenex.common.android.billing2.OrderInfo;
import jp.quatenex.common.android.billing2.ReservationHandler;
import jp.quatenex.common.android.billing2.PurchaseListener;

public final class Reservation {
	public String serverOrderId;
	public OrderInfo purchaseInfo;
	public Context context;
	public ReservationHandler pg;
	public PurchaseListener productType;
	public String extraInfo;

	public Reservation(Context context, ReservationHandler pg,
			PurchaseListener category,
			OrderInfo productInfo) {
		this.context = context;
		this.pg = pg;
		this.purchaseInfo = productInfo;
		// The PurchaseListener passed as category is stored in the field named productType.
		this.productType = category;
		// extraInfo is not set here and stays null until a caller assigns it.
		this.serverOrderId = "";
	}

	/**
	 * Prints only the server order id and the order info, leaving out the context and the
	 * callbacks.
	 */
	public final String toString() {
		return "Reservation [serverOrderId=" + this.serverOrderId
				+ ", purchaseInfo=" + this.purchaseInfo + "]";
	}
}
