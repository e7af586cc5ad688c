/*
 * Holds the process-wide retry settings that the notice HTTP client reads through static getters,
 * and passes the debug flag through from NoticeSdk.
 */
package jp.quatenex.common.android.notice;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;

/**
 * Request settings of the notice SDK: debug output and the retry policy of its HTTP client
 * (whether to retry, how often, and which IOExceptions may or may not be retried).
 */
public final class NoticeConfig {

	/**
	 * Volatile, so a change made on one thread is seen by requests running on others.
	 */
	private static volatile boolean useRetryPolicy = true;

	/**
	 * Private and written nowhere in this class, so it is always 2.
	 */
	private static volatile int retryCount = 2;

	/**
	 * The getters return these lists themselves, not copies, so an entry a caller adds or removes
	 * is seen by every later caller of the getter.
	 */
	private static final List<Class<? extends IOException>> retryableExceptions =
			new ArrayList<Class<? extends IOException>>(Arrays.<Class<? extends IOException>>asList(
					SocketTimeoutException.class, SocketException.class, InterruptedIOException.class));

	/**
	 * Failures to resolve or reach the host or to set up TLS, kept apart from the retryable list.
	 */
	private static final List<Class<? extends IOException>> nonRetryableExceptions =
			new ArrayList<Class<? extends IOException>>(Arrays.<Class<? extends IOException>>asList(
					UnknownHostException.class, ConnectException.class, SSLException.class));

	public static boolean isDebug() {
		return NoticeSdk.isDebug();
	}

	public static boolean isUseRetryPolicy() {
		return useRetryPolicy;
	}

	public static void setUseRetryPolicy(boolean use) {
		useRetryPolicy = use;
	}

	public static int getRetryCount() {
		return retryCount;
	}

	public static List<Class<? extends IOException>> getRetryableExceptions() {
		return retryableExceptions;
	}

	public static List<Class<? extends IOException>> getNonRetryableExceptions() {
		return nonRetryableExceptions;
	}
}
