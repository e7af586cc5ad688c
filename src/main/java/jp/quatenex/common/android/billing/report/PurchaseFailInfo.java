/*
 * Describes one failed purchase for reporting: user hash, order and product ids, receipt, issue
 * time, status code and message, confirm URL, pg code, IAB version, and optional string extras.
 */
package jp.quatenex.common.android.billing.report;

import java.util.HashMap;
import java.util.Map;

public final class PurchaseFailInfo {
	public String userHash;
	public String orderId;
	public String receipt;
	public String productId;
	public long issueTime;
	public String statusCode;
	public String statusMsg;
	public String confirmUrl;
	public String pgCode;
	public String iabVersion;
	/**
	 * Stays null until the first putExtra call, so readers must handle a null map, and toString
	 * then prints extras=null.
	 */
	public Map<String, String> extras = null;

	/**
	 * Creates the map lazily. Putting a key that already exists replaces its earlier value.
	 */
	public void putExtra(String key, String value) {
		if (this.extras == null) {
			this.extras = new HashMap<>();
		}
		this.extras.put(key, value);
	}

	public String toString() {
		return "PurchaseFailInfo [userHash=" + this.userHash + ", orderId="
				+ this.orderId + ", receipt=" + this.receipt + ", productId="
				+ this.productId + ", issueTime=" + this.issueTime
				+ ", statusCode=" + this.statusCode + ", statusMsg="
				+ this.statusMsg + ", confirmUrl=" + this.confirmUrl
				+ ", pgCode=" + this.pgCode + ", iabVersion="
				+ this.iabVersion + ", extras=" + this.extras + "]";
	}
}
