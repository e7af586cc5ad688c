/*
 * Error details for a BillingResult: a numeric status built from a code and a two-digit subcode, a
 * display message, and reasons keyed by string.
 */
package jp.quatenex.common.android.billing2;

import java.util.HashMap;
import java.util.Map;

public final class StatusMessage {
	public int status = 0;
	public String statusMessage = "";
	public final Map<String, String> reasonMap = new HashMap<String, String>();
	
	public StatusMessage(int code, int subCode) {
		setStatus(code, subCode);
	}
	
	public StatusMessage(int code, int subCode, String reasonString) {
		setStatus(code, subCode);
		addReason("" + status, reasonString);
	}
	
	public StatusMessage(int code, int subCode, String key, String reasonString) {
		setStatus(code, subCode);
		addReason(key, reasonString);
	}
	
	public final void addReason(String key, String reasonText) {
		this.reasonMap.put(key, reasonText);
	}
	
	/**
	 * Concatenates the code with the zero-padded subcode, so (1,1) gives 101 and (2,15) gives 215.
	 * Text beyond int range falls back to 599.
	 */
	private void setStatus(int code, int subCode) {
		try {
			status = Integer.valueOf(String.format("%d%02d", code, subCode));
		} catch(Exception e) {
			status = Integer.valueOf(String.format("%d%02d", 5, 99));
		}
	}
	
	@Override
	public final String toString() {
		return "BillingError [status=" + status + ", statusMessage="
				+ statusMessage + ", reasonMap=" + reasonMap + "]";
	}
}
