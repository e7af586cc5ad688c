package jp.quatenex.common.android.notice;

import jp.quatenex.common.android.notice.task.NotificationStatTask;

/**
 * Sends the notice statistics (shown / closed) of one notification to the notice server.
 */
public final class NoticeClient {

	private NoticeClient() {
	}

	public static void sendLog(String statType, String notificationId) {
		new NotificationStatTask(notificationId, statType).executeParallel();
	}
}
