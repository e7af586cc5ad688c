package com.linecorp.linecast.util;

/** {@link LoginUtils} under a shorter name; the members are LoginUtils'. */
public final class LoginUtil extends LoginUtils {

    private LoginUtil() {
    }
}
