/*
 * Parses a decimal integer without throwing: null input or a malformed number is logged with the
 * caller label and yields null, so callers must null-check the result.
 */
package com.linecorp.linecast.ui.common;

import androidx.annotation.Nullable;

import com.linecorp.linecast.logging.Logger;

public final class IntegerParser {
    public static Integer parseInteger(@Nullable String val, @Nullable String caller) {
        if (val == null) {
            Logger.warn("NumberParser.parseInteger() val=null, caller=" + caller);
            return null;
        }
        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            Logger.logException(e, "val=" + val + ", caller=" + caller);
            return null;
        }
    }
}
