package jp.quatenex.common.android.notice.util;

import jp.quatenex.common.android.notice.NoticeCallback;
import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.util3.CustomAsyncTask;
import jp.quatenex.common.android.notice.util3.Logger;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;
import jp.quatenex.common.android.notice.model.NoticeException.ErrorType;
import jp.quatenex.common.android.notice.model.NoticeResult;

/**
 * 라인공지와 관련된 task의 기능을 정의한다.
 */
public abstract class NoticeAsyncTask<T> extends
		CustomAsyncTask {

	protected static Logger logger = new Logger("NoticeAsyncTask");

	NoticeCallback<T> callback;

	/**
	 * 생성 한다.
	 */
	public NoticeAsyncTask(NoticeCallback<T> c) {
		callback = c;
	}

	/**
	 * The order is context check, then cache, then server; a null server result becomes
	 * UNKNOWN_ERROR.
	 */
	private NoticeCallbackResult<T> fetchResult() {

		try {
			NoticeSdk.getContext();
		} catch (Exception e) {
			logger.error();
			NoticeException exception = new NoticeException(
					ErrorType.ILLEGAL_PARAMETER,
					"context is null");
			return new NoticeCallbackResult<T>(exception);
		}

		NoticeCallbackResult<T> resultByCache = loadCachedResult();
		if (resultByCache != null) {
			return resultByCache;
		}

		// 찾을수 없는 경우 네트웍을 통해서 가져 온다.
		NoticeResult<T> resultByRequest = requestFromServer();
		NoticeCallbackResult<T> result = null;

		if (resultByRequest == null) {
			result = new NoticeCallbackResult<T>(new NoticeException(
					ErrorType.UNKNOWN_ERROR, "api result null"));
		} else if (resultByRequest.hasData()) {
			result = new NoticeCallbackResult<T>(resultByRequest.data);
		} else {
			result = new NoticeCallbackResult<T>(resultByRequest.error);
		}

		return result;
	}

	/**
	 * 캐시에서 가져와 설정한다.
	 * 
	 * @return 캐시에 있는 경우 해당 값. 없는 경우 null
	 */
	protected NoticeCallbackResult<T> loadCachedResult() {
		return null;
	}

	/**
	 * 결과를 받고 난 다음 수행되는 메소드
	 * 
	 * @param value
	 *            가져온 데이터 결과값
	 */
	protected void onResultReady(NoticeCallbackResult<T> value) {
		// override 하기 위한 메소드
	}

	/**
	 * 서버에서 요청한다.
	 * 
	 * @return 서버에서 가져온 해당 값
	 */
	protected abstract NoticeResult<T> requestFromServer();

	/*
	 * 백그라운드에서 결과를 가져오는 작업을 수행한다
	 */
	@Override
	protected Object doInBackground(Object... args) {
		// Runs off the main thread; the result is passed to onPostExecute.
		return fetchResult();
	}

	/*
	 * 백그라운드에서 가져온 결과를 전달하여 callback을 수행한다
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object v) {
		NoticeCallbackResult<T> value = (NoticeCallbackResult<T>) v;
		super.onPostExecute(value);
		Logger.logThrowable("Notice result : " + value.toString());
		// onResultReady runs before the callback, so a subclass's cache update is done by the time
		// the caller is notified.
		onResultReady(value);
		if (callback != null) {
			callback.onResult(value.hasData(), value);
		}
	}

}
