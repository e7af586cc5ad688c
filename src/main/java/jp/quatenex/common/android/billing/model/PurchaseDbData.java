/*
 * Holds one ConfirmInfoGoogleV3 together with a purchase step number and a time value, each stored
 * exactly as passed to the constructor.
 */
package jp.quatenex.common.android.billing.model;

public final class PurchaseDbData {
	public ConfirmInfoGoogleV3 confirmInfo;
	public int purchaseStep;
	public long time;
	
	public PurchaseDbData(ConfirmInfoGoogleV3 ci, int purchaseStep, long time) {
		this.confirmInfo = ci;
		this.purchaseStep = purchaseStep;
		this.time = time;
	}

	@Override
	public String toString() {
		return "PurchaseDbData [ci=" + confirmInfo + ", purchaseStep="
				+ purchaseStep + ", time=" + time + "]";
	}
}
