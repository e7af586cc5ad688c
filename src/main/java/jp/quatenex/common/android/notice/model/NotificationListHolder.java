/*
 * Mutable holder for a list of notification types, null until a caller assigns one.
 */
package jp.quatenex.common.android.notice.model;

import java.util.List;

import jp.quatenex.common.android.notice.notification.model.NotificationType;

public final class NotificationListHolder {

	public List<NotificationType> notificationTypes = null;
}
