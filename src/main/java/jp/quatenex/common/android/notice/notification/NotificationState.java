package jp.quatenex.common.android.notice.notification;

/**
 * Whether the notifications now being filtered are those of the app start: start-up-only notices
 * are shown then and not at polling.
 */
public final class NotificationState {

	private static volatile boolean startupState = true;

	private NotificationState() {
	}

	public static boolean isStartupState() {
		return startupState;
	}

	public static void setStartupState(boolean startup) {
		startupState = startup;
	}
}
