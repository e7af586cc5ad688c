/*
 * Wraps android.util.Log behind a global enabled flag. While the flag is set, each method logs and
 * returns Log's result; otherwise it does nothing and returns 0.
 */
package com.linecorp.trackingservice.android.util;

import android.util.Log;

public final class Logger {
	public static boolean enabled = true;

	/**
	 * Unboxes its argument, so passing null throws NullPointerException.
	 */
	public static void setEnabled(final Boolean enabled) {
		Logger.enabled = enabled;
	}

	public static int info(final String logTag, final String text) {
		if (enabled) {
			return Log.i(logTag, text);
		}
		return 0;
	}

	public static int error(final String logTag, final String text) {
		if (enabled) {
			return Log.e(logTag, text);
		}
		return 0;
	}

	public static int error(final String logTag, final String text,
			final Throwable errorThrown) {
		if (enabled) {
			return Log.e(logTag, text, errorThrown);
		}
		return 0;
	}

	public static int debug(final String logTag, final String text) {
		if (enabled) {
			return Log.d(logTag, text);
		}
		return 0;
	}

	public static int warning(final String logTag, final String text) {
		if (enabled) {
			return Log.w(logTag, text);
		}
		return 0;
	}

	public static int warning(final String logTag, final String text,
			final Throwable errorThrown) {
		if (enabled) {
			return Log.w(logTag, text, errorThrown);
		}
		return 0;
	}

	/**
	 * Formats the top stack frame as file:line, for example Foo.java:42, and returns ":" when the
	 * stack trace is empty or the throwable is null.
	 */
	public static String sourceLocation(final Throwable throwable) {
		try {
			return throwable.getStackTrace()[0]
					.getFileName() + ":" + throwable.getStackTrace()[0]
					.getLineNumber();
		} catch (final Exception ignored) {
			return ":";
		}
	}
}
