/*
 * Picks a plural string by quantity, cast to int, and fills it with the grouped count from
 * CountFormatter.formatCount.
 */
package com.linecorp.linecast.util;

import androidx.annotation.PluralsRes;

import com.linecorp.linecast.LineCastApp;

public final class QuantityFormatter {
    public static String formatQuantity(@PluralsRes int pluralReosurceId, long quantity) {
        return String.format(LineCastApp.getInstance().getResources().getQuantityString(pluralReosurceId, (int) quantity), CountFormatter.formatCount(quantity));
    }
}
