package com.linecorp.linecast.util;

/** {@link CountFormatUtils} under another name; the members are CountFormatUtils'. */
public final class NumberFormatUtils extends CountFormatUtils {

    private NumberFormatUtils() {
    }
}
