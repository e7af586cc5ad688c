package com.linecorp.linecast.util;

/** {@link StringUtils} under a shorter name; the members are StringUtils'. */
public final class StringUtil extends StringUtils {

    private StringUtil() {
    }
}
