package com.linecorp.linecast;

import java.io.IOException;

import localapi.LocalApiServer;

/**
 * Robolectric starts this class in place of the manifest's LineCastApp (it looks for "Test" + the application's
 * name in the same package). Before the app starts, it points the app's own developer setting "Api Host" at the
 * local API server (stubs/server), which runs once per test JVM on a free port of this machine.
 */
public class TestLineCastApp extends LineCastApp {

    private static LocalApiServer server;

    public static synchronized LocalApiServer server() {
        if (server == null) {
            try {
                server = new LocalApiServer().start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** The address the app's "Api Host" setting points at. */
    protected String apiHost() {
        return server().url();
    }

    @Override
    public void onCreate() {
        getSharedPreferences("DevSetting", MODE_PRIVATE).edit()
                .putInt("Override Api Host", 1)
                .putString("Api Host", apiHost())
                .commit();
        super.onCreate();
    }
}
