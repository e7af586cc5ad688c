/*
 * Holds process-wide billing switches in static fields. isInitialized reads the initialized flag
 * and reset sets it back to false.
 */
package jp.quatenex.common.android.billing2;

public final class BillingFlags {

	public static volatile boolean enabled = true;

	@Deprecated
	public static String serviceName = "acmeco";

	private static volatile boolean initialized;

	public static final boolean isInitialized() {
		return initialized;
	}

	public static final void reset() {
		initialized = false;
	}

}
