/*
 * Keeps a process-wide map of board settings by category and opens the board screen while
 * recording that the category was viewed. openBoard and openDocument both launch the activity
 * through BoardHelper and then call markChecked, which stores the current time and zeroes the
 * new-document count for that category.
 */
package jp.quatenex.common.android.notice.board;

import java.util.HashMap;
import java.util.Map;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.util2.NoticeCache;

public final class BoardCache {
	
	private static Map<String, BoardInfo> cache = null;

	/**
	 * On a miss it returns a new BoardInfo built from the category without storing it, so each
	 * miss yields a separate instance.
	 */
	public static BoardInfo getBoard(String category) {
		Map<String, BoardInfo> cache = getCache();
		BoardInfo board = cache.get(category);
		if (board == null) {
			board = new BoardInfo(category);
		}
		return board;
	}
	
	/**
	 * 게시판 Activity를 새로 띄운다.
	 * @param category 카테고리
	 */
	public static void openBoard(final String category) {
		// Reads the previous open time, or 0 if the category was never opened, before markChecked
		// overwrites it, so the launched page receives the earlier value.
		long timestamp = NoticeCache.getLong2(
				"board_request_timestamp_" + category, 0L);
		BoardHelper.startWithTimestamp(NoticeSdk.getContext(), category, timestamp);
		markChecked(category);
	}
	
	public static void openDocument(final String category, final String documentId) {
		BoardHelper.startWithDocument(NoticeSdk.getContext(), category, documentId);
		markChecked(category);
	}

	private static void markChecked(String category) {
		NoticeCache.putLong("board_request_timestamp_"
				+ category, System.currentTimeMillis());
		NoticeCache.putInt("new_document_count_" + category, 0);
	}

	/**
	 * Creates the map lazily on first use; getBoard goes through here, so it never sees a null
	 * map.
	 */
	public static Map<String, BoardInfo> getCache() {
		if (cache == null) {
			cache = new HashMap<String, BoardInfo>();
		}
		return cache;
	}

}
