/*
 * Wraps one private SharedPreferences file, obtained through the NoticeSdk context, with typed
 * getters and setters, and each setter commits its own write. On top of these, it caches app info,
 * per-board new-document counts and per-category LG counts, each stored next to a save time.
 * Readers check that save time with TimeWindow against a configured timeout when asked to, and
 * they return null or false when a value is absent or stale.
 */
package jp.quatenex.common.android.notice.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.appinfo.CacheDuration;
import jp.quatenex.common.android.notice.appinfo.model.AppInfoData;
import jp.quatenex.common.android.notice.board.NoticeConfig;
import jp.quatenex.common.android.notice.board.model.NewCountResult;
import jp.quatenex.common.android.notice.board.model.NewCountResult.CategoryCount;
import jp.quatenex.common.android.notice.converter.JsonMapper;
import jp.quatenex.common.android.notice.converter.VersionInfoJsonConverter;
import jp.quatenex.common.android.notice.util3.StringUtils;

import org.json.JSONException;

/**
 * 각 종 notice 관련한 cache
 *
 */
public final class NoticeCache {

	public NoticeCache() {
	}

	///////////////////////////////////////////////////////////////////////
	// value getter
	///////////////////////////////////////////////////////////////////////
	public static boolean getBoolean2(String key) {
		// A missing key reads as false.
		boolean value = getPreferences().getBoolean(key, false);
		return value;
	}

	/** cache된 값 String return cache된 값이 없을 경우 defaultValue return **/
	public static String getString3(String key, String defaultValue) {
		String value = getPreferences().getString(key, defaultValue);
		return value;

	}

	public static long getLong2(String key, long defaultValue) {
		long value = getPreferences().getLong(key, defaultValue);
		return value;
	}


	private static int getInt2(String key) {
		// -1 marks a missing key. Callers treat any negative value as absent, so a stored negative
		// count also reads as missing.
		return NoticeCache.getPreferences().getInt(key, -1);
	}

	 /**key에 해당하는 값 remove 지움*/
    public static void remove(String key) {
    	Editor editor = getPreferences().edit();
    	editor.remove(key);
    	// commit writes synchronously. Each setter commits separately, so a count and its
    	// timestamp are two separate writes.
    	editor.commit();
    }

	///////////////////////////////////////////////////////////////////////
	// value setter
	///////////////////////////////////////////////////////////////////////

	/** string형식의 value를 cache  */
	public static void putString(String key, String value) {
		Editor editor = getPreferences().edit();
		editor.putString(key, value);
		editor.commit();
	}

	/** long형식의 value를 cache */
	public static void putLong(String key, long value) {
		Editor editor = getPreferences().edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/** int형식의 value를 cache  */
	public static void putInt(String key, int value) {
		Editor editor = getPreferences().edit();
		editor.putInt(key, value);
		editor.commit();
	}

	///////////////////////////////////////////////////////////////////////
	// common
	///////////////////////////////////////////////////////////////////////
	/** notice에서 사용하는 cache공간 **/
	public static SharedPreferences getPreferences() {
		Context context = NoticeSdk.getContext();
		// Every getter and setter goes through here, so all of them throw until the SDK context is
		// available.
		if (context == null) {
			throw new RuntimeException("getSharedPreferences context is null");
		}
		return context.getSharedPreferences("line_notice_pref", Context.MODE_PRIVATE);
	}

	///////////////////////////////////////////////////////////////////////
	// AppInfo
	///////////////////////////////////////////////////////////////////////
	/**
	 * Load app info.
	 * <p>Load information for the app.
	 *
	 * @param useCacheCondition true: check cache, false: ignore cache
	 *
	 * @return Returns the app information.
	 */
	public static AppInfoData getAppInfo(final boolean useCacheCondition) {
		// A missing or empty entry returns null before any freshness check.
		String json = getString3("app_info", "");
		if (StringUtils.isEmpty(json)) {
			return null;
		}

		if (useCacheCondition) {
			long prevTimestamp = getLong2("appInfo_timestamp", 0);
			// Stale data returns null but stays stored, so a call with useCacheCondition false
			// still returns it.
			if (TimeWindow.isWithinMinutes(prevTimestamp, CacheDuration.getDuration()) == false) {
				return null;
			}
		}

		JsonMapper<AppInfoData> mapper = new JsonMapper<AppInfoData>(new VersionInfoJsonConverter());

		AppInfoData appInfoData = null;
		try {
			// A parse failure returns null.
			appInfoData = mapper.fromJson(json);
		} catch (JSONException e) {
		}

		return appInfoData;
	}


	///////////////////////////////////////////////////////////////////////
	// board
	///////////////////////////////////////////////////////////////////////
	public static jp.quatenex.common.android.notice.board.model.NewCountResult getNewDocumentCount(String boardName, boolean isExpired) {
		String key = "new_document_count_" + boardName;
		int newCount = getInt2(key);
		// getInt2 gives -1 when the board has no saved count, which returns null.
		if (newCount < 0) {
			return null;
		}

		boolean withinMinutes = true;
		// With isExpired false the cached count is returned however old it is.
		if (isExpired) {
			String timestampKey = "new_count_timestamp_" + boardName;
			long newCountTimestamp = getLong2(timestampKey, 0);
			long boardTimeoutMinute = NoticeConfig.getTimeout();
			// A missing timestamp reads as 0, so the window counts from the epoch.
			withinMinutes = TimeWindow.isWithinMinutes(newCountTimestamp, boardTimeoutMinute);
		}
		if (withinMinutes == false) {
			return null;
		}

		// Only newCount is filled in.
		jp.quatenex.common.android.notice.board.model.NewCountResult newCountResult = new jp.quatenex.common.android.notice.board.model.NewCountResult();
		newCountResult.newCount = newCount;

		return newCountResult;
	}

	/**
	 * 서버에서 받아온 ServerInfoResult 저장합니다.
	 */
	public static void saveAppInfo(AppInfoData appInfoData) {
		JsonMapper<AppInfoData> mapper = new JsonMapper<AppInfoData>(new VersionInfoJsonConverter());
		try {
			String json = mapper.toJsonString(appInfoData);
			// The timestamp below is written even if serialization fails, which leaves any older
			// JSON looking fresh from this moment.
			putString("app_info", json);
		} catch (JSONException e) {
		}
		putLong("appInfo_timestamp", System.currentTimeMillis());
	}

	public static void saveNewDocumentCount(String boardName, jp.quatenex.common.android.notice.board.model.NewCountResult newCountResult) {
		String key = "new_document_count_" + boardName;
		// newCountResult must be non-null, or this line throws.
		putInt(key, newCountResult.newCount);


		String timestampKey = "new_count_timestamp_" + boardName;
		putLong(timestampKey, System.currentTimeMillis());
	}




	//////////////////////////////////////////////////////////////////////////////////////
	// LGNotice
	//////////////////////////////////////////////////////////////////////////////////////
	/** 주어진 category 들에 대해서 신규글, timestamp값이 존재하면 결과값을 채워주고 return시 true 아니면 false */
	public static boolean loadLgNewCounts(ArrayList<String> categoryCodeList, NewCountResult result, boolean isExpired) {

		// categoryCode List 검사
		if (categoryCodeList == null || categoryCodeList.size() <= 0) {
			// Returns true while leaving result untouched.
			return true;
		}
		// return값 검사
		if (result == null) {
			return true;
		}

		boolean withinMinutes = true;
		// cache 유효기간을 계산 하여야 할 경우, category 별 캐쉬된 시간을 이용해서 유효기간 계산 한다.
		if (isExpired) {
			long boardTimeoutMinute = NoticeConfig.getTimeout();
			// Empty codes are skipped. A single stale or never-saved category, whose timestamp
			// reads as 0, makes the whole call false.
			for (String categoryCode : categoryCodeList) {
				if (StringUtils.isEmpty(categoryCode)) {
					continue;
				}
				String timestampKey = "lg_new_count_timestamp_" + categoryCode;
				long newCountTimestamp = NoticeCache.getLong2(timestampKey, 0);
				withinMinutes = TimeWindow.isWithinMinutes(newCountTimestamp, boardTimeoutMinute);
				if (withinMinutes == false) {
					return false;
				}
			}
		}

		// The 6 is only the initial capacity; more categories still fit.
		ArrayList<CategoryCount> categoryCountList = new ArrayList<CategoryCount>(6);
		for (String categoryCode : categoryCodeList) {
			CategoryCount count = new CategoryCount();
			count.categoryCode = categoryCode;
			// Empty codes add no entry to the list.
			if (StringUtils.isNotEmpty( count.categoryCode)) {
				String key = "lg_new_document_count_" + count.categoryCode;
				count.count = NoticeCache.getInt2(key);
				// One category with no cached count makes the whole call false, and
				// result.categoryCounts keeps its previous value.
				if (count.count < 0) {
					return false;
				}
				categoryCountList.add(count);
			}
		}

		// 모든 category 의 신규글이 존재하여야 return true
		result.categoryCounts = categoryCountList;
		// result.categoryCounts is replaced only once every non-empty category has a count.
		return true;
	}

	 /** 각 tab의 카테고리 별로 new개수, timestamp값 cache한다. */
    public static void saveLgNewCounts(NewCountResult newCountResult) {

    	// A null result or null list writes nothing.
    	if (newCountResult == null) {
    		return;
    	}

    	ArrayList<CategoryCount> counts = newCountResult.categoryCounts;
    	if (counts == null) {
    		return;
    	}

		// One save time is shared by every category in this call, so all of them expire together.
		long saveTime = System.currentTimeMillis();
		int size = counts.size();
		for (int i = 0; i < size; i++) {
			CategoryCount count = counts.get(i);
			if (count == null) {
				continue;
			}
			// Null entries, empty codes and negative counts are skipped, which keeps -1 free to
			// mean a missing count.
			if (StringUtils.isEmpty(count.categoryCode) == false && count.count >= 0) {
				saveLgNewDocumentCount(count.categoryCode, count.count, saveTime);
			}
		}
    }

    /** LG 공지의 category 별 신규 글 개수를 cache한다. */
    private static void saveLgNewDocumentCount(String categoryCode, int newCount, long time) {
		// These key prefixes must match the ones loadLgNewCounts reads.
		String key = "lg_new_document_count_" + categoryCode;
		putInt(key, newCount);

		String timestampKey = "lg_new_count_timestamp_" + categoryCode;
		putLong(timestampKey, time);
	}
}
