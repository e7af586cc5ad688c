/*
 * Carries a list of Notification2 entries together with a count, a revision, a timestamp and an
 * internal flag. lastRevision starts at 0 explicitly, and toString prints it under the label
 * lastRv.
 */
package jp.quatenex.common.android.notice.notification.model;

import java.util.List;

public final class NotificationResult {
    public long lastRevision = 0;
    public int count;
    public List<Notification2> notifications;
    public long timestamp;
    public boolean internal;

    @Override
    public final String toString() {
        return "NotificationResultModel [lastRv=" + this.lastRevision + ", count=" + this.count + ", notifications=" + this.notifications + ", timestamp=" + this.timestamp + ", internal=" + this.internal + "]";
    }
}
