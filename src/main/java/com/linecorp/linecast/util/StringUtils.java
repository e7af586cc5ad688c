package com.linecorp.linecast.util;

import android.text.TextUtils;

/** String checks. {@link StringUtil} is the same class under a shorter name. */
public class StringUtils {

    protected StringUtils() {
    }

    /** Null or "". */
    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /** Null, "" or only whitespace. */
    public static boolean isBlank(CharSequence text) {
        return text == null || TextUtils.getTrimmedLength(text) == 0;
    }
}
