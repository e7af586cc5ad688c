package com.linecorp.air.sdk;

import android.content.Context;

/**
 * Stand-in for the anti-tamper SDK's entry class (outside code that no registry serves). It holds
 * the calls, types and callback the app and UnityApi use; every call does nothing and reports
 * success (0), no callback is ever made, and decodeText decodes nothing (it returns its argument).
 */
public final class Api {
    public enum PhaseMode {
        AIR_PHASE_DEBUG,
        AIR_PHASE_RELEASE
    }

    public enum CallbackType {
        RESULT(0);

        public final int code;

        CallbackType(int code) {
            this.code = code;
        }
    }

    public interface Callback2 {
        void onResult(CallbackType type, int status, String message);
    }

    private static PhaseMode phase = PhaseMode.AIR_PHASE_RELEASE;
    private static String userId;

    private Api() {
    }

    public static String decodeText(String text) {
        return text;
    }

    public static int AirSetPhase(PhaseMode mode) {
        phase = mode;
        return 0;
    }

    public static int AirRegister(String certificateHash, int option) {
        return 0;
    }

    public static int AirInitialize(Context context, Callback2 callback, int option, String senderId) {
        return 0;
    }

    public static int AirInspect(Context context, int resourceType, int id) {
        return 0;
    }

    public static int AirSetUserId(String id) {
        userId = id;
        return 0;
    }

    public static int AirForeground() {
        return 0;
    }

    public static int AirActive() {
        return 0;
    }

    public static int AirInactive() {
        return 0;
    }

    public static int AirBackground() {
        return 0;
    }
}
