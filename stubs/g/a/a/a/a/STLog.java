/*
 * Stand-in for the SenseTime SDK sample's logger (proprietary, on no registry).
 */
package g.a.a.a.a;

import android.util.Log;

public class STLog {
    private static final String TAG = "STLog";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
