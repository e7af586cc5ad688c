package com.linecorp.linecast.util;

/** {@link DisplayUtil} under the plural name some screens use; the static members are DisplayUtil's. */
public final class DisplayUtils extends DisplayUtil {

    private DisplayUtils() {
    }
}
