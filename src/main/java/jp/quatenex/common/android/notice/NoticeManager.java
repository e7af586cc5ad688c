/*
 * Starts the background tasks that fetch the app information and the notifications. request
 * records the holder, registers a polling starter with NotificationHelper and launches a start-up
 * NotificationTask. Each task fetches the unified notices and turns the reply into a result or an
 * error. On success it saves the server and local times, merges the notices into the stored ones,
 * fetches banner images, filters and queues the popups, and may open the notice activity. Polling
 * reuses the last recorded holder and has no callback.
 */
package jp.quatenex.common.android.notice;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.notice.appinfo.AppInfoTask;
import jp.quatenex.common.android.notice.appinfo.model.AppInfoData;
import jp.quatenex.common.android.notice.converter.JsonMapper;
import jp.quatenex.common.android.notice.converter.NotificationBundleConverter;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;
import jp.quatenex.common.android.notice.model.NoticeException.ErrorType;
import jp.quatenex.common.android.notice.model.NoticeResult;
import jp.quatenex.common.android.notice.model.NotificationListHolder;
import jp.quatenex.common.android.notice.notification.NoticeConfig;
import jp.quatenex.common.android.notice.notification.NotificationHelper;
import jp.quatenex.common.android.notice.notification.NotificationTrigger.TriggerType;
import jp.quatenex.common.android.notice.notification.data.NotificationRequest;
import jp.quatenex.common.android.notice.notification.data.ServerTime2;
import jp.quatenex.common.android.notice.notification.model.Notification2;
import jp.quatenex.common.android.notice.notification.model.NotificationResult;
import jp.quatenex.common.android.notice.notification.model.UnifiedNoticesData;
import jp.quatenex.common.android.notice.request.NoticeUrls;
import jp.quatenex.common.android.notice.util.NoticeAsyncTask;

/**
 * Requests of the app to the notice SDK: the app information (latest version), and the
 * notifications (force update, maintenance, system notices, banners). Notifications are merged
 * into the stored ones, filtered for the requested types, queued, and the queued popups are shown
 * by the notice screen (NoticeNotificationActivity).
 */
public final class NoticeManager {

	/**
	 * The last holder passed to request. The polling starter reads it each time it runs, so a
	 * later request changes what polling asks for.
	 */
	private static NotificationListHolder lastRequest;

	private NoticeManager() {
	}

	public static void fetchAppInfo(NoticeCallback<AppInfoData> callback) {
		new AppInfoTask(callback).executeParallel();
	}

	/**
	 * Same as fetchAppInfo.
	 */
	public static void requestAppInfo(NoticeCallback<AppInfoData> callback) {
		fetchAppInfo(callback);
	}

	/**
	 * Requests the notifications of the types the holder lists (all types when it lists none) as
	 * the start-up request; later polling repeats the same request.
	 */
	public static void request(NotificationListHolder holder, NoticeCallback<NotificationResult> callback) {
		lastRequest = holder;
		// Replaces any earlier starter; NotificationHelper.startPolling runs it after marking the
		// state as not start-up.
		NotificationHelper.setPollingStarter(new Runnable() {
			@Override
			public void run() {
				// Polling results reach no callback; only the stored and queued notices change.
				new NotificationTask(lastRequest, null, TriggerType.POLLING).executeParallel();
			}
		});
		new NotificationTask(holder, callback, TriggerType.STARTUP).executeParallel();
	}

	static final class NotificationTask extends NoticeAsyncTask<NotificationResult> {

		final NotificationListHolder holder;

		final TriggerType trigger;

		NotificationTask(NotificationListHolder holder, NoticeCallback<NotificationResult> callback, TriggerType trigger) {
			super(callback);
			// A null holder becomes an empty one, which asks for every type.
			this.holder = holder == null ? new NotificationListHolder() : holder;
			this.trigger = trigger;
		}

		@Override
		protected NoticeResult<NotificationResult> requestFromServer() {
			NotificationRequest<UnifiedNoticesData> request = new NotificationRequest<UnifiedNoticesData>();
			request.parser = new JsonMapper<UnifiedNoticesData>(new NotificationBundleConverter());
			request.timestampKey = "notice";
			request.termKeys = new ArrayList<String>();
			// The path carries the app id: with the id "demo" the URL is lanHost() +
			// "/v1/demo/android/notification".
			NoticeResult<UnifiedNoticesData> bundle = request.fetchData(NoticeUrls.lanHost()
					+ String.format("/v1/%s/android/notification", NoticeSdk.getAppId()));

			NoticeResult<NotificationResult> result = new NoticeResult<NotificationResult>();
			// There are four outcomes: no reply, notifications present, a reply without
			// notifications, or the fetch's own error. A reply without notifications becomes a
			// server error, with the server's message if it gave one, and the fetch's own error is
			// passed through.
			if (bundle == null) {
				result.error = new NoticeException(ErrorType.UNKNOWN_ERROR, "api result null");
			} else if (bundle.hasData() && bundle.data.notifications != null) {
				result.data = bundle.data.notifications;
			} else if (bundle.hasData()) {
				result.error = new NoticeException(ErrorType.SERVER_ERROR,
						bundle.data.notificationError == null ? "notifications null" : bundle.data.notificationError.errorMessage);
			} else {
				result.error = bundle.error;
			}
			return result;
		}

		@Override
		protected void onResultReady(NoticeCallbackResult<NotificationResult> value) {
			// An error changes nothing stored and opens no screen.
			if (!value.hasData()) {
				return;
			}
			NotificationResult data = value.data;
			// Both times are saved from the same reply, so they describe the same moment.
			ServerTime2.saveServerTimestamp(data.timestamp);
			ServerTime2.saveLocalTimestamp(System.currentTimeMillis());

			// A null list is treated as empty, so the merge with lastRevision still runs.
			List<Notification2> serverNotices = data.notifications == null ? new ArrayList<Notification2>() : data.notifications;
			List<Notification2> merged = ServerTime2.mergeNotices(serverNotices, data.lastRevision);
			// Images are fetched for all merged notices before filtering, so banners that never
			// pop up get theirs too.
			ServerTime2.downloadBannerImages(merged);
			List<Notification2> popups = ServerTime2.filterNotices(merged, holder, trigger);
			// The queue is replaced by this request's popups.
			ServerTime2.setNotices(popups);

			// The screen opens only when there is a popup, the notification config allows it, and
			// NotificationHelper does not report the app as foreground.
			if (!popups.isEmpty() && NoticeConfig.isEnabled() && !NotificationHelper.isForeground()) {
				Intent intent = new Intent(NoticeSdk.getContext(), NoticeConfig.getActivityClass());
				// Needed because this context is the application context, not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				NoticeSdk.getContext().startActivity(intent);
			}
		}
	}
}
