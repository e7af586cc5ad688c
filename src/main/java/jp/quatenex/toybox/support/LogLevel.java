package jp.quatenex.toybox.support;

import android.util.Log;

/**
 * Log levels of the toybox logger, with the android.util.Log priority of each.
 */
public enum LogLevel {
	VERBOSE(Log.VERBOSE),
	DEBUG(Log.DEBUG),
	INFO(Log.INFO),
	WARN(Log.WARN),
	ERROR(Log.ERROR);

	public final int priority;

	LogLevel(int priority) {
		this.priority = priority;
	}
}
