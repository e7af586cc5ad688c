package com.linecorp.linecast.util;

/** {@link SystemUiUtils} under the name the recorder and gift screens use; the members are SystemUiUtils'. */
public final class SystemUiHelper extends SystemUiUtils {

    private SystemUiHelper() {
    }
}
