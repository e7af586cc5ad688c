package jp.quatenex.common.android.notice.notification.model;

import java.util.Locale;

public enum NotificationType {
    update,
    system,
    forceupdate,
    maintenance,
    page,
    @Deprecated banner,
    banner2,
    bannerlg,
    undefined;

    /**
     * Lower-cases the text in the default locale before matching, so "BANNER2" gives banner2. A
     * null or unknown string gives undefined, and a deprecated constant such as banner still
     * matches.
     */
    public static NotificationType parse(String str) {
        try {
            return valueOf(str.toLowerCase(Locale.getDefault()));
        } catch (Exception e) {
            return undefined;
        }
    }
}
