/*
 * Carries the values needed to confirm a purchase with a server: the target URL, server order id,
 * user id, signed data and signature, the Store, an IAB version, and an open map of extra values.
 * Fields are public and mutable, and toString prints everything except extras.
 */
package jp.quatenex.common.android.billing.model2;

import java.util.HashMap;
import java.util.Map;

import jp.quatenex.common.android.billing2.Store;

public class ConfirmInfo {
	public String url;
	public String serverOrderId;
	public String userId;
	public String signedData;
	public String signature;
	public Store pg;
	/**
	 * The constructor always overwrites this empty default, so passing null leaves the field null.
	 */
	public String iabVersion = "";
	/**
	 * Starts empty for each instance and is not touched by the constructor, so callers add entries
	 * after construction.
	 */
	public Map<String, Object> extras = new HashMap<>();

	public ConfirmInfo(String url, String serverOrderId, String userId,
			String signedData, String signature, Store pg, String iabVersion) {
		this.url = url;
		this.serverOrderId = serverOrderId;
		this.userId = userId;
		this.signedData = signedData;
		this.signature = signature;
		this.pg = pg;
		this.iabVersion = iabVersion;
	}

	public String toString() {
		return "ConfirmInfo [url=" + this.url + ", serverOrderId="
				+ this.serverOrderId + ", userId=" + this.userId + ", signedData="
				+ this.signedData + ", signature=" + this.signature + ", pg="
				+ this.pg + ", iabVersion=" + this.iabVersion + "]";
	}
}
