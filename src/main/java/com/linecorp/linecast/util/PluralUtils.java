package com.linecorp.linecast.util;

import androidx.annotation.PluralsRes;

/** Plural strings; see {@link QuantityFormatter}. */
public final class PluralUtils {

    private PluralUtils() {
    }

    public static String getPluralString(@PluralsRes int pluralsRes, long count) {
        return QuantityFormatter.formatQuantity(pluralsRes, count);
    }
}
