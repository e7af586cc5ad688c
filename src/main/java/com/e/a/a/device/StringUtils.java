package com.e.a.a.device;

import android.text.TextUtils;

public final class StringUtils {
    /**
     * Null or zero-length text gives the default. Whitespace-only text is returned as is.
     */
    public static String defaultIfEmpty(String str, String defaultValue) {
        return TextUtils.isEmpty(str) ? defaultValue : str;
    }

    /**
     * Goes through toString(), so an object that renders as zero-length text also gets the
     * default.
     */
    public static String defaultIfNull(Object obj, String defaultValue) {
        return obj == null ? defaultValue : defaultIfEmpty(obj.toString(), defaultValue);
    }

    public static boolean isNullOrEmpty(CharSequence str) { return (str == null || str.length() == 0); }

    /**
     * The cause's text when there is a cause, else the message (which may be null).
     */
    public static String causeAndMessage(Throwable cause, String message) {
        return cause != null ? cause.toString() : message;
    }
}
