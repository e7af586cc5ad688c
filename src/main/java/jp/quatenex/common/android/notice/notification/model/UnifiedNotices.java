package jp.quatenex.common.android.notice.notification.model;

import jp.quatenex.common.android.notice.appinfo.model.AppInfoData;
import jp.quatenex.common.android.notice.board.model.NewCountResult;
import jp.quatenex.common.android.notice.model.NoticeException;

/**
 * Groups three independent results: notifications, a new count and app info. Each part has its own
 * has flag, result value and NoticeException, so one part can fail while the others succeed.
 * toString prints the results and errors but leaves out the three has flags.
 */
public final class UnifiedNotices {
    public boolean hasNotifications;
    public NotificationResult notifications;
    public NoticeException notificationError;
    public boolean hasNewCount;
    public NewCountResult newCount;
    public NoticeException newCountError;
    public boolean hasAppInfo;
    public AppInfoData appInfo;
    public NoticeException appInfoError;

    @Override
    public final String toString() {
        return "UnifiedNotices [notifications=" + this.notifications + ", notificationError=" + this.notificationError + ", appInfo=" + this.appInfo + ", appInfoError=" + this.appInfoError + ", newCount=" + this.newCount + ", newCountError=" + this.newCountError + "]";
    }
}
