/*
 * Loads app version and market-link data for the notice SDK, preferring a cached copy over the
 * network. The base task's background step calls loadCachedResult first and calls
 * requestFromServer only when it returns null. After the result is delivered, onResultReady writes
 * it back to the cache. The fromNetwork flag is set only inside requestFromServer, which lets
 * onResultReady tell a fresh download from a cache hit, so cached data is not saved again.
 */
package jp.quatenex.common.android.notice.appinfo;

import jp.quatenex.common.android.notice.NoticeCallback;
import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.appinfo.model.AppInfoData;
import jp.quatenex.common.android.notice.converter.JsonMapper;
import jp.quatenex.common.android.notice.converter.VersionInfoJsonConverter;
import jp.quatenex.common.android.notice.util3.Logger;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;
import jp.quatenex.common.android.notice.model.NoticeException.ErrorType;
import jp.quatenex.common.android.notice.model.NoticeResult;
import jp.quatenex.common.android.notice.request.NoticeDataGetter;
import jp.quatenex.common.android.notice.request.NoticeUrls;
import jp.quatenex.common.android.notice.util.NoticeAsyncTask;
import jp.quatenex.common.android.notice.util2.NoticeCache;

public final class AppInfoTask extends NoticeAsyncTask<AppInfoData> {

	private static Logger logger4 = new Logger("LAN-AppInfoTask");
	private boolean fromNetwork = false;

	/**
	 * Create a new AppInfoTask instance
	 * 
	 * @param callback
	 *            The callback you want to be invoked on finding
	 */
	public AppInfoTask(NoticeCallback<AppInfoData> callback) {
		super(callback);
	}

	@Override
	public final NoticeCallbackResult<AppInfoData> loadCachedResult() {
		try {
			// Called only for its exception: a failure here means the SDK has no context, and an
			// error result is returned before the cache is read.
			NoticeSdk.getContext();
		} catch (Exception e) {
			logger4.error();
			NoticeException exception = new NoticeException(
					ErrorType.ILLEGAL_PARAMETER,
					"context is null");
			return new NoticeCallbackResult<AppInfoData>(exception);
		}

		// 캐시 값을 확인한다.
		AppInfoData versionInfo = NoticeCache.getAppInfo(true);
		NoticeCallbackResult<AppInfoData> resultByCache = null;

		// 캐시 값이 있는 경우
		if (versionInfo != null) {
			Logger.logThrowable("AppInfoTask return cache data. " + versionInfo);
			resultByCache = new NoticeCallbackResult<AppInfoData>(versionInfo);
			return resultByCache;
		}

		// Null tells the base task there is no cached value, so it goes on to requestFromServer.
		return null;
	}

	/**
	 * Sends this task's request to the server. Returns a AppInfo or a
	 * NoticeException instance wrapped in a NoticeResult.
	 */
	@Override
	public final NoticeResult<AppInfoData> requestFromServer() {
		fromNetwork = true;

		NoticeDataGetter<AppInfoData> getter = new NoticeDataGetter<AppInfoData>();
		getter.parser = new JsonMapper<AppInfoData>(new VersionInfoJsonConverter());
		
		// For an app id of abc, the path appended to the host is /v1/abc/android/app/external.
		String jsonUrl = NoticeUrls.lanHost()
				+ String.format("/v1/%s/android/app/external", NoticeSdk.getAppId());

		return getter.fetchData(jsonUrl);
	}

	@Override
	public final void onResultReady(NoticeCallbackResult<AppInfoData> value) {
		if (!(value.hasData() && fromNetwork)) {
			return;
		}

		// 네트웍을 통해 가져온 경우 갱신 한다.
		NoticeCache.saveAppInfo(value.data);
	}
}
