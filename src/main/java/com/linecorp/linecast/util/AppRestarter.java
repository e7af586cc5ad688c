package com.linecorp.linecast.util;

import android.content.Context;

/** Restarts the app from its launch screen; see {@link IntentUtils#restartApp(Context)}. */
public final class AppRestarter {

    private AppRestarter() {
    }

    public static void restart(Context context) {
        IntentUtils.restartApp(context);
    }

    public static void restartApp(Context context) {
        IntentUtils.restartApp(context);
    }
}
