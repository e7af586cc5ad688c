package com.linecorp.linecast.util;

/** {@link CountFormatUtils} under another name; the members are CountFormatUtils'. */
public final class NumberUtil extends CountFormatUtils {

    private NumberUtil() {
    }
}
