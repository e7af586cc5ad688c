/*
 * Builds test order ids by appending the current epoch milliseconds to a fixed prefix, so two
 * calls within the same millisecond return the same id.
 */
package jp.quatenex.common.android.billing.util;

public final class TestOrderIds {
	private static String prefix = "DemoTestOrder";

	public static String generate() {
		return prefix + System.currentTimeMillis();
	}
}
