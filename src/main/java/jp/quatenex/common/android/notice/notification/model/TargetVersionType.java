package jp.quatenex.common.android.notice.notification.model;

public enum TargetVersionType {
    platformVer,
    appVer,
    undefined;

    /**
     * Matching is exact and case-sensitive, so "appVer" matches but "appver" gives undefined, as
     * does null.
     */
    public static TargetVersionType parse(String str) {
        try {
            return valueOf(str);
        } catch (Exception e) {
            return undefined;
        }
    }
}
