/*
 * Holds mutable global billing settings as public static fields that are read and changed
 * directly, with no synchronization.
 */
package jp.quatenex.common.android.billing.config;

public final class BillingConfig {
	public static boolean autoRetry = false;
	public static long timeoutMillis = 10000L;
	public static boolean skipVerify = false;
	public static boolean verbose = false;
	public static boolean debugEnabled = false;
	public static String serverUrl = "";
}
