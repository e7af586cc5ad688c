package com.linecorp.linecast.util;

/** {@link FragmentUtils} under the name the player and chat screens use; the checks are FragmentUtils'. */
public final class ComponentUtils extends FragmentUtils {

    private ComponentUtils() {
    }
}
