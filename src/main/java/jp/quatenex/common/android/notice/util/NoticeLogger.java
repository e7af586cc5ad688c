package jp.quatenex.common.android.notice.util;

import android.util.Log;

import jp.quatenex.common.android.notice.NoticeSdk;

/**
 * Log of the notice screens: info lines are written in debug mode only; the instance methods
 * check whether the tag is loggable at that level.
 */
public final class NoticeLogger {

	private static final String TAG = "LAN";

	private final String tag;

	public NoticeLogger(String tag) {
		this.tag = tag;
	}

	public static void info(String message) {
		if (NoticeSdk.isDebug()) {
			Log.i(TAG, message);
		}
	}

	public void debug() {
		Log.isLoggable(tag, Log.DEBUG);
	}

	public void error() {
		Log.isLoggable(tag, Log.ERROR);
	}
}
