/*
 * Bit flags that combine with bitwise OR: PRIMARY is 1 and SECONDARY is 2, so both together make
 * 3. The protected constructor keeps other classes from creating instances unless they share the
 * package or subclass it.
 */
package jp.quatenex.common.android.notice.model;

public final class ResultFlag {

	public static final int PRIMARY = 1 << 0;

	public static final int SECONDARY = 1 << 1;

	private static final int[] VALUES = new int[] { PRIMARY, SECONDARY };

	protected ResultFlag() {
	}

}
