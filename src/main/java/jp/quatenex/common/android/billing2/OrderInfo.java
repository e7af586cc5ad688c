/*
 * Collects the parameters of one purchase request. BillingManager.purchase copies it before use,
 * so the caller may change or reuse the original afterwards.
 */
package jp.quatenex.common.android.billing2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.quatenex.common.android.billing.model2.ProductType;

/**
 * 구매시 전달되는 parameter 모음<br/>
 */
public final class OrderInfo {
	
	public Store pg = Store.DEFAULT;
	public String userHash = "";
	public String productId = "";
	/**
	 * BillingManager chooses the message language from this locale.
	 */
	public Locale locale;
	public boolean consumable = true;

	/** sub, inapp 구분  */
	public ProductType productType = ProductType.INAPP;
	public String redirectUrl = "";
	public String shopHandlerParam = "";
	public final Map<String, String> apiParam = new HashMap<String, String>();
	public String returnParam = "";
	public List<String> oldSkus;

	@Deprecated
	public String receiverUser = "";

	@Deprecated
	public String appstoreLocation = "";

	/**
	 * 현재 객체의 deep copy를 리턴한다.
	 * 	- 리스트나 맵과같은 복잡한 객체에 대해서도 deep copy리턴
	 */
	public final OrderInfo copy() {
		// The copy gets its own list and map, but the string and Locale values are shared, which
		// is harmless because both are immutable.
		OrderInfo newObject = new OrderInfo();
		newObject.pg = this.pg;
		newObject.userHash = this.userHash;
		newObject.productId = this.productId;
		newObject.locale = this.locale;
		newObject.consumable = this.consumable;
		newObject.productType = this.productType;
		newObject.redirectUrl = this.redirectUrl;
		newObject.shopHandlerParam = this.shopHandlerParam;
		newObject.returnParam = this.returnParam;

		// 리스트는 직접 복사해야 한다.
		if (this.oldSkus != null && !this.oldSkus.isEmpty()) {
			newObject.oldSkus = new ArrayList<String>(this.oldSkus);
		}
		
		// map 추가
		for(Map.Entry<String, String> entry : this.apiParam.entrySet()) {
			newObject.putApiParam(entry.getKey(), entry.getValue());
		}
		
		// receiverUser and appstoreLocation are not carried over and stay empty in the returned
		// copy.
		return newObject;
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		// Never throws CloneNotSupportedException; it returns the same kind of copy as copy().
		return copy();
	}
	
	@Override
	public final String toString() {
		return "PurchaseInfo [pg=" + pg + ", userHash=" + userHash + ", productId=" + productId + ", locale="
				+ locale + ", returnParam=" + returnParam + ", apiParam=" + apiParam + ", consumable=" + consumable
				+ ", redirectUrl=" + redirectUrl + ", receiverUser=" + receiverUser + ", shopHandlerParam="
				+ shopHandlerParam + ", appstoreLocation=" + appstoreLocation + ", oldSkus=" + oldSkus + "]";
	}

	public final void putApiParam(String key, String value) {
		apiParam.put(key, value);
	}
}
