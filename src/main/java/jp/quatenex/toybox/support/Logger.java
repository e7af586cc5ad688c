package jp.quatenex.toybox.support;

import android.util.Log;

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
	 * Writes the message at debug level with the stack trace of the caller.
	 */
	public void logTraced(String message) {
		Log.d(tag, message, new Throwable());
	}
}
