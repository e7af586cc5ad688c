package jp.quatenex.common.android.notice.notification;

import android.app.Activity;

/**
 * State of the notice screen shared with NoticeDialogController: whether the app is in the
 * foreground, the activity that shows the notices, and the restart of the notification polling
 * when the app comes back.
 */
public final class NotificationHelper {

	private static volatile boolean foreground = false;

	private static Activity currentActivity;

	private static Runnable pollingStarter;

	private NotificationHelper() {
	}

	public static boolean isForeground() {
		return foreground;
	}

	public static void setForeground(boolean foreground) {
		NotificationHelper.foreground = foreground;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	/**
	 * Sets what requests the notifications again (the notice requester registers it).
	 */
	public static void setPollingStarter(Runnable starter) {
		pollingStarter = starter;
	}

	/**
	 * Requests the notifications again as a polling (not start-up) request.
	 */
	public static void startPolling() {
		NotificationState.setStartupState(false);
		if (pollingStarter != null) {
			pollingStarter.run();
		}
	}
}
