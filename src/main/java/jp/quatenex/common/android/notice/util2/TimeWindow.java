/*
 * Reports whether now is strictly before previousTime plus the timeout, using epoch milliseconds.
 */
package jp.quatenex.common.android.notice.util2;

public final class TimeWindow {

	public static boolean isWithinMinutes(long previousTime, long timeoutMiniutes) {
		// Example: a timeout of 5 gives 300000 milliseconds.
		long secondTimeout = (long) timeoutMiniutes * 1000 * 60;
		long currentTime = System.currentTimeMillis();
		if (currentTime < previousTime + secondTimeout) {
			return true;
		} else {
			return false;
		}
	}

}
