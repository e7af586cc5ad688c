/*
 * Extends ConfirmInfo with the store-side purchase data used to confirm a purchase, plus a
 * verified flag that starts false and that this class never sets. PurchaseDbData keeps one of
 * these together with a step and a time.
 */
package jp.quatenex.common.android.billing.model;

import jp.quatenex.common.android.billing2.Store;
import jp.quatenex.common.android.billing.model2.ConfirmInfo;

public final class ConfirmInfoGoogleV3 extends ConfirmInfo{
	public boolean verified = false;
	
	// 구글 특화 변수들.
	public String productId;
	public String purchaseToken;
	public boolean consumable;
	public String storeOrderId;
	
	public ConfirmInfoGoogleV3(String confirmUrl, String orderId,
			String userId, String signedData, String signature, 
			Store pg, String iabVersion, String productId, 
			String purchaseToken, boolean consumable, String storeOrderId) {
		super(confirmUrl, orderId, userId, signedData, signature, pg, iabVersion);
		this.productId = productId;
		this.purchaseToken = purchaseToken;
		this.consumable = consumable;
		this.storeOrderId = storeOrderId;
	}
	
	/**
	 * Shorter form for callers without a store order id; it passes an empty string, so
	 * storeOrderId is not null when an object is built this way.
	 */
	public ConfirmInfoGoogleV3(String confirmUrl, String orderId,
			String userId, String signedData, String signature, 
			Store pg, String iabVersion, String productId, 
			String purchaseToken, boolean consumable) {
		this(confirmUrl, orderId, userId, signedData, signature,
				pg, iabVersion, productId, purchaseToken, consumable, "");
	}
	
	@Override
	public String toString() {
		// url and serverOrderId come from ConfirmInfo, and serverOrderId is printed under the
		// label vendorOrderId.
		return "ConfirmInfoGoogleV3 [productId=" + productId
				+ ", purchaseToken=" + purchaseToken + ", consumable="
				+ consumable + ", storeOrderId=" + storeOrderId + ", url=" + url
				+ ", vendorOrderId=" + serverOrderId + ", userId=" + userId + ", signedData=" + signedData
				+ ", signature=" + signature + ", pg=" + pg + ", iabVersion=" + iabVersion + "]";
	}
	

}
