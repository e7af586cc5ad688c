/*
 * Builds label strings for click tracking: a user label whose suffix depends on isMine, and fixed
 * word pairs for visibility and connection states.
 */
package com.linecorp.linecast.tracking.constants;

import android.text.TextUtils;

import androidx.annotation.Nullable;

public final class ClickLabels {
    public enum StreamType {
        VideoStandard, AudioStandard, PK, Panel, Debate
    }

    /**
     * A null or empty name yields the suffix alone. Otherwise the name and suffix are joined with
     * an underscore, so "abc" with isMine true gives "abc_Unsigned_Login".
     */
    public static final String buildUserLabel(@Nullable final String name, final boolean isMine) {
        final String postfix = isMine ? "Unsigned_Login" : "Unsigned";
        return TextUtils.isEmpty(name) ? postfix : name + "_" + postfix;
    }

    public static final class GaParams {
        public static String visibilityLabel(final boolean visible) {
            return visible ? "Show" : "Hide";
        }

        public static String connectionLabel(final boolean connected) {
            return connected ? "Connect" : "Disconnect";
        }
    }
}
