/*
 * Thin wrapper over android.util.Log in which each instance carries a tag. A shared instance LOG
 * with tag "n" serves the static debug and logResult methods. debug and log write only while
 * NoticeSdk.isDebug() is true.
 */
package jp.quatenex.common.android.notice.util3;

import android.util.Log;

import jp.quatenex.common.android.notice.NoticeSdk;

public final class Logger {

	protected final String tag;

	public final static Logger LOG = new Logger("n");


	public Logger(final String tag) throws NullPointerException, IllegalArgumentException {
		// 23 matches Android's limit on log tag length. A longer tag throws
		// IllegalArgumentException, and a null tag throws NullPointerException from length().
		int MAX_LENGTH = 23;
		if (MAX_LENGTH < tag.length()) {
			throw new IllegalArgumentException("tag's length is over " + MAX_LENGTH + ". : " + tag);
		}

		this.tag = tag;
	}

	public static void logThrowable(final Object msg) {
		if (NoticeSdk.isDebug() && msg != null) {
			if (msg instanceof Throwable) {
				final Throwable e = (Throwable) msg;
				final String message = e.getMessage();
				return;
			}
		}
	}

	/**
	 * Writes the message at debug level in debug mode.
	 */
	public static void debug(final String msg) {
		if (NoticeSdk.isDebug()) {
			// String.valueOf turns a null message into "null".
			Log.d(LOG.tag, String.valueOf(msg));
		}
	}

	/**
	 * Writes the result of a notice request in debug mode.
	 */
	public static void logResult(final Object result) {
		// String concatenation also copes with null, logging "result: null".
		debug("result: " + result);
	}

	/**
	 * Writes the message under this logger's tag in debug mode.
	 */
	public void log(final String msg) {
		if (NoticeSdk.isDebug()) {
			Log.d(this.tag, String.valueOf(msg));
		}
	}

	public void warn() {
		Log.isLoggable(this.tag, Log.WARN);
	}

	public void error() {
		Log.isLoggable(this.tag, Log.ERROR);
	}

	public void checkError() {
		Log.isLoggable(this.tag, Log.ERROR);
	}

	public void checkErrorEnabled() {
		Log.isLoggable(this.tag, Log.ERROR);
	}

	public void checkInfoEnabled() {
		Log.isLoggable(this.tag, Log.INFO);
	}
}
