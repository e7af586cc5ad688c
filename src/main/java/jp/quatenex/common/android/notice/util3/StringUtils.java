/*
 * Null-tolerant emptiness checks: isEmpty is true for null or "", and isNotEmpty is its negation,
 * so a string of only spaces counts as not empty.
 */
package jp.quatenex.common.android.notice.util3;

public final class StringUtils {

	public static boolean isEmpty(final String value) {
		if (value == null) {
			return true;
		}
		return (value.length() == 0);
	}

	public static boolean isNotEmpty(final String value) {
		return !isEmpty(value);
	}
}
