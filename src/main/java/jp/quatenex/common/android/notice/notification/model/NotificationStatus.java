/*
 * Lists the notification status values, with UNDEFINED as the fallback that parse returns.
 */
package jp.quatenex.common.android.notice.notification.model;

import java.util.Locale;

public enum NotificationStatus {
    OPENED,
    CLOSED,
    SCHEDULED,
    NONE,
    PREOPEN,
    UNDEFINED;

    /**
     * Upper-cases the text in the default locale before matching, so "opened" gives OPENED. A null
     * or unknown string falls into the catch and gives UNDEFINED.
     */
    public static NotificationStatus parse(String str) {
        try {
            return valueOf(str.toUpperCase(Locale.getDefault()));
        } catch (Exception e) {
            return UNDEFINED;
        }
    }
}
