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
     * Unknown or null-free stages fall through to the RELEASE server.
     */
    public static String getServerUrl() {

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
}
