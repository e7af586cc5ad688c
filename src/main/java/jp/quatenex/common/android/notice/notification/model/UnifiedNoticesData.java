package jp.quatenex.common.android.notice.notification.model;

import jp.quatenex.common.android.notice.appinfo.model.AppInfoData;
import jp.quatenex.common.android.notice.board.model.NewCountResult;
import jp.quatenex.common.android.notice.model.NoticeErrorDto;

/**
 * Holds the same three parts as UnifiedNotices, notifications, app info and a new count, each
 * paired with a NoticeErrorDto instead of a NoticeException. Unlike UnifiedNotices it has no has
 * flags, so an unset part is simply null.
 */
public final class UnifiedNoticesData {
    public NotificationResult notifications;
    public NoticeErrorDto notificationError;
    public AppInfoData appInfo;
    public NoticeErrorDto appInfoError;
    public NewCountResult newCount;
    public NoticeErrorDto newCountError;

    @Override
    public final String toString() {
        return "UnifiedNoticesData [notifications=" + this.notifications + ", notificationError=" + this.notificationError + ", appInfo=" + this.appInfo + ", appInfoError=" + this.appInfoError + ", newCount=" + this.newCount + ", newCountError=" + this.newCountError + "]";
    }
}
