package com.linecorp.kuru;

import android.content.Context;

/**
 * Process-wide set-up of the Kuru rendering engine: it keeps the application context that the
 * engine's native side reads its assets and files through.
 */
public final class KuruEngine {
    private static Context applicationContext;

    private KuruEngine() {
    }

    public static synchronized void initialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
