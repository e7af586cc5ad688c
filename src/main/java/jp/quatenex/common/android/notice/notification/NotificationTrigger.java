package jp.quatenex.common.android.notice.notification;

/**
 * What made the notifications be requested: the app start, or the polling while it runs.
 */
public final class NotificationTrigger {

	public enum TriggerType {
		STARTUP,
		POLLING
	}

	private NotificationTrigger() {
	}
}
