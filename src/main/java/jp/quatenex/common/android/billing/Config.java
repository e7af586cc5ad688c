package jp.quatenex.common.android.billing;

/**
 * Global configurations of billing.
 * 
 */
public final class Config {

	public static boolean enabled = true;

	public static boolean verbose = true;

	/**
	 * Timeout for a purchase, in milliseconds.
	 */
	public static int PURCHASE_TIMEOUT_MS = 17001;

	/** Cache duration: 1 day */
	public static long CACHE_DURATION_MS = 1000 * 60 * 60 * 24;

}
