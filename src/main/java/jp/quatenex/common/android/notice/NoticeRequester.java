package jp.quatenex.common.android.notice;

import jp.quatenex.common.android.notice.board.BoardCache;
import jp.quatenex.common.android.notice.board.NewDocumentCountTask;
import jp.quatenex.common.android.notice.board.model.NewCountResult;

/**
 * Board requests of the app: the number of new documents of a category, and opening a category's
 * board in the notice board screen.
 */
public final class NoticeRequester {

	private NoticeRequester() {
	}

	public static void requestNewCount(String category, NoticeCallback<NewCountResult> callback) {
		new NewDocumentCountTask(category, callback).executeParallel();
	}

	public static void openBoard(String category) {
		BoardCache.openBoard(category);
	}

	/**
	 * Opens the board the same way as openBoard: no proxy server is configured in this app.
	 */
	public static void openBoardViaProxy(String category) {
		BoardCache.openBoard(category);
	}
}
