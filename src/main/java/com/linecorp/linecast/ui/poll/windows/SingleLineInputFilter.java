/*
 * Drops an insert whose whole source is exactly one newline and lets every other insert through
 * unchanged, including text with embedded newlines.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.text.InputFilter;
import android.text.Spanned;

public final class SingleLineInputFilter implements InputFilter {
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source.toString().contentEquals("\n")) {
            return "";
        } else {
            return null;
        }
    }
}
