package com.linecorp.linecast.util;

/** {@link FragmentUtils} under another name; the checks are FragmentUtils'. */
public final class ContextUtils extends FragmentUtils {

    private ContextUtils() {
    }
}
