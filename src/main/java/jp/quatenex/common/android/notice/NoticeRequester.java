/*
 * Entry points the app calls on the notice SDK: opening a notice board, asking for the count of
 * new documents in a category, and fetching the app's version info. Each one hands the work to the
 * SDK's own board cache and tasks.
 */
package jp.quatenex.common.android.notice;

import jp.quatenex.common.android.notice.appinfo.AppInfoTask;
import jp.quatenex.common.android.notice.appinfo.model.AppInfoData;
import jp.quatenex.common.android.notice.board.BoardCache;
import jp.quatenex.common.android.notice.board.NewDocumentCountTask;
import jp.quatenex.common.android.notice.board.model.NewCountResult;

public final class NoticeRequester {

    private NoticeRequester() {
    }

    public static void openBoard(String category) {
        BoardCache.openBoard(category);
    }

    /**
     * No proxy server is configured for the SDK, so the board opens the same way as openBoard.
     */
    public static void openBoardViaProxy(String category) {
        BoardCache.openBoard(category);
    }

    public static void requestNewCount(String category, NoticeCallback<NewCountResult> callback) {
        new NewDocumentCountTask(category, callback).executeParallel();
    }

    public static void fetchAppInfo(NoticeCallback<AppInfoData> callback) {
        new AppInfoTask(callback).executeParallel();
    }
}
