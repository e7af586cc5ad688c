package com.linecorp.trackingservice.android;

final class Environment {

    public static void setMode(Stage mode) {

        Environment.mode = mode;
    }

    public static String getModeValue() {

        return mode.value;
    }

    /**
     * Every stage except RELEASE counts as debug, RC included.
     */
    public static Boolean isDebugMode() {

        return (mode != Stage.RELEASE);
    }

    /**
     * A collector set by the app (TrackingService.setServerUrl) wins; otherwise unknown or null-free stages fall through to the RELEASE server.
     */
    public static String getServerUrl() {

        if (serverUrl != null && !serverUrl.isEmpty()) {
            return serverUrl;
        }

        switch (mode) {
        case ALPHA:
            return "http://collector-alpha.example";

        case BETA:
            return "https://collector-beta.example";

        case LOCAL:
            return "http://127.0.0.1:20080";

        case RC:
            return "https://collector-rc.example";

        case RELEASE:
        default:
            return "https://collector.example";
        }
    }

    public static String getEventPath() {
        return "/event";
    }

    public static String getErrorPath() {
        return "/error";
    }

    /**
     * Volatile so the stage set inside init is seen by the threads running delivery and dispatch.
     */
    public static volatile Stage mode = Stage.RELEASE;

    /**
     * A collector set by the app's settings; it takes the place of the stage's server.
     */
    static volatile String serverUrl;
}
