/*
 * Mutable result of PayloadCodec.parsePayload. The field defaults stay for keys that a payload
 * version lacks or that parsing never reached; for example, userId stays empty for a version 3
 * payload.
 */
package jp.quatenex.common.android.billing.model;

public final class DeveloperPayload {
    public String userId = "";
    public String orderId = "";
    public String confirmUrl = "";
    public String iabVersion = "3";
    public String productType = "";
    public String price = "";
    public String currency = "";
    public boolean consumable = true;
    
    public final String toString() {
    	return "DeveloperPayload [userId=" + userId + ", vendorOrderId="
				+ orderId + ", confirmUrl=" + confirmUrl + ", iabVersion="
				+ iabVersion + ", consumable=" + consumable + ", productTyp="
				+ productType + "]";
    }
}
