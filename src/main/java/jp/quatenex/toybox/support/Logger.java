package jp.quatenex.toybox.support;

import android.util.Log;

import java.text.MessageFormat;

/**
 * Logger of the toybox classes, writing to android.util.Log under one tag.
 */
public final class Logger {

	private final String tag;

	public Logger(String tag) {
		this.tag = tag;
	}

	public boolean isLoggable(LogLevel level) {
		return Log.isLoggable(tag, level.priority);
	}

	/**
	 * Writes a java.text.MessageFormat pattern with its arguments at debug level.
	 */
	public void logFormat(String pattern, Object... args) {
		Log.d(tag, MessageFormat.format(pattern, args));
	}

	public void logError(String message, Throwable error) {
		Log.e(tag, message, error);
	}

	/**
	 * Writes the message at debug level with the stack trace of the caller.
	 */
	public void logTraced(String message) {
		Log.d(tag, message, new Throwable());
	}
}
