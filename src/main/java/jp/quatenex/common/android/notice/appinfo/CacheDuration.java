package jp.quatenex.common.android.notice.appinfo;

/**
 * Holds one process-wide value with no bounds check; callers may set it to any long.
 */
public final class CacheDuration {
	/**
	 * 맨 마지막 AppInfo 값을 요청해오고 난 후 해당 시간이 지난 후 다시 요청하도록 한다.
	 */
	private static long duration = 60;

	public static long getDuration() {
		return duration;
	}

	public static void setDuration(long cacheDuration) {
		duration = cacheDuration;
	}
}
