/*
 * Holds process-wide notice settings as static fields: an enabled switch, a delay, the activity
 * class that hosts notices and the orientation NoticeDialogController applies. An orientation of
 * UNSPECIFIED leaves the activity's own orientation alone.
 */
package jp.quatenex.common.android.notice.notification;

import android.content.pm.ActivityInfo;

public final class NoticeConfig {
    private static volatile boolean enabled = true;

    private static long delay = 10L;

    private static Class<?> activityClass = NoticeNotificationActivity.class;

    private static volatile int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public static Class<?> getActivityClass() {
        return activityClass;
    }

    public static void setDelay(long delay) {
        NoticeConfig.delay = delay;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static int getOrientation() {
        return orientation;
    }
}
