/*
 * Lets CountAnimator convert between displayed text and numbers through CountFormatter, formatting
 * with 1000000 as the limit for formatCountUpTo.
 */
package com.linecorp.linecast.ui.p7player.binding;

import com.linecorp.linecast.ui.common.CountAnimator;
import com.linecorp.linecast.util.CountFormatter;

public final class ViewerCountFormatter implements CountAnimator.CountFormatter {
    @Override
    public final Long parse(String text) {
        return CountFormatter.parseCount(text);
    }

    @Override
    public final String format(long num) {
        return CountFormatter.formatCountUpTo(num, 1000000L);
    }
}
