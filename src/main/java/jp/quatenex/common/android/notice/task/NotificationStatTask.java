/*
 * Sends a statistics event for one notification to the server as an asynchronous NoticeAsyncTask.
 * loadCachedResult returns an error result when the SDK context cannot be obtained.
 * requestFromServer builds the stat URL from the app id, notification id and stat type, and
 * fetches it with a pass-through parser. onResultReady only logs the outcome.
 */
package jp.quatenex.common.android.notice.task;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.converter.JsonConverter;
import jp.quatenex.common.android.notice.converter.JsonMapper;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;
import jp.quatenex.common.android.notice.model.NoticeException.ErrorType;
import jp.quatenex.common.android.notice.model.NoticeResult;
import jp.quatenex.common.android.notice.request.NoticeDataGetter;
import jp.quatenex.common.android.notice.request.NoticeUrls;
import jp.quatenex.common.android.notice.util3.Logger;
import jp.quatenex.common.android.notice.util.NoticeAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationStatTask extends NoticeAsyncTask<String> {
	private String notificationId;

	private String statType;

	private static Logger logger5 = new Logger("LAN-SendLogTask");

	public NotificationStatTask(String notificationId, String statType) {
		super(null);
		this.notificationId = notificationId;
		this.statType = statType;
	}

	@Override
	public final NoticeCallbackResult<String> loadCachedResult() {
		try {
			// The call is made only to see whether it throws. On success, null is returned,
			// meaning no cached result; on failure, an ILLEGAL_PARAMETER error result is returned.
			NoticeSdk.getContext();
		} catch (Exception e) {
			logger5.checkError();
			NoticeException noticeException = new NoticeException(ErrorType.ILLEGAL_PARAMETER,
					"context is null");
			return new NoticeCallbackResult<String>(noticeException);
		}
		return null;
	}

	@Override
	public final NoticeResult<String> requestFromServer() {
		NoticeDataGetter<String> getter = new NoticeDataGetter<String>();
		// Pass-through parser: fromJson returns the response body unchanged, and toJson parses a
		// string into a JSONObject.
		getter.parser = new JsonMapper<String>(new JsonConverter() {

			@Override
			public final JSONObject toJson(Object obj) throws JSONException {
				String dto = (String) obj;

				return new JSONObject(dto);
			}

			@Override
			public final Object fromJson(String jsonString) throws JSONException {
				return jsonString;
			}

		});
		// For example, app id "app1", id "n42" and type "open" give the host followed by
		// "/v1/app1/android/notification/stat/n42/open"; the values are inserted without encoding.
		String url = NoticeUrls.lanHost() +
				String.format("/v1/%s/android/notification/stat/%s/%s", NoticeSdk.getAppId(), notificationId, statType);
		return getter.fetchData(url);
	}

	@Override
	public final void onResultReady(NoticeCallbackResult<String> result) {
		// The result is only logged; no caller receives it here.
		Logger.logResult(result);
	}
}
