/*
 * Fetches the count of new documents for one board category and prefers a cached count.
 * loadCachedResult returns the stored count only when it fits the requested keys.
 * requestFromServer queries the count endpoint and marks the instance as requested. onResultReady
 * then stores the server data through NoticeCache.
 */
package jp.quatenex.common.android.notice.board;

import java.util.ArrayList;

import jp.quatenex.common.android.notice.NoticeCallback;
import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.board.model.NewCountResult;
import jp.quatenex.common.android.notice.board.request.QueryRequest;
import jp.quatenex.common.android.notice.converter.BoardInfoJsonConverter;
import jp.quatenex.common.android.notice.converter.JsonMapper;
import jp.quatenex.common.android.notice.util3.Logger;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeResult;
import jp.quatenex.common.android.notice.request.NoticeUrls;
import jp.quatenex.common.android.notice.util.NoticeAsyncTask;
import jp.quatenex.common.android.notice.util2.NoticeCache;

public final class NewDocumentCountTask extends NoticeAsyncTask<NewCountResult> {
	
	private static Logger LOG = new Logger("LAN-NewCountTask");
	
	private ArrayList<String> keys;
	
	/**
	 * Only requestFromServer sets this flag, so onResultReady writes to the cache only after this
	 * instance has queried the server.
	 */
	private boolean requested = false;

	private String category;

	public NewDocumentCountTask(String category,
			NoticeCallback<NewCountResult> result) {
		super(result);
		this.category = category;
	}

	@Override
	public final NoticeCallbackResult<NewCountResult> loadCachedResult() {
		NewCountResult cachedData = NoticeCache.getNewDocumentCount(category, true);
		if (cachedData != null) {
			Logger.debug("BoardNewDocumentCountTask return cache data. " + cachedData);
			// 캐시가 요청 키와 맞을 때만 사용한다.
			if (NoticeCache.loadLgNewCounts(keys, cachedData, true)) {
				cachedData.checked = true;
				return new NoticeCallbackResult<NewCountResult>(cachedData);
			}
		}
		return null;
	}

	@Override
	public final NoticeResult<NewCountResult> requestFromServer() {
		requested = true;
		QueryRequest<NewCountResult> http = new QueryRequest<NewCountResult>();
		http.parser = new JsonMapper<NewCountResult>(new BoardInfoJsonConverter());
		http.keyword = category;
		http.tags = keys;
		// Example: app id "app1" and category "notice" request lanHost followed by
		// /v1/app1/android/count/notice, sending the category as keyword and keys as tags.
		return http.fetchData(NoticeUrls.lanHost()
				+ String.format("/v1/%s/android/count/%s", NoticeSdk.getAppId(), category));
	}
	
	@Override
	public final void onResultReady(NoticeCallbackResult<NewCountResult> result) {
		// Data is saved twice: per category through saveNewDocumentCount and again through
		// saveLgNewCounts.
		if (result.hasData() && requested) {
			NoticeCache.saveNewDocumentCount(category, result.data);
			NoticeCache.saveLgNewCounts(result.data);
		}
	}
}
