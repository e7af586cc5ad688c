/*
 * Caps text at maxLength chars by cutting an insert to the room left, and shows a toast whenever
 * input is cut or refused.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.text.InputFilter;
import android.text.Spanned;

import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.live.R;

public final class MaxLengthInputFilter implements InputFilter {
    private final int maxLength;

    public MaxLengthInputFilter(int len) {
        maxLength = len;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left after removing the replaced range: maxLength 10, dest 8, replacing 2 chars
        // gives 10 - (8 - 2) = 4.
        int keep = maxLength - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            UiUtil.showToastResource(R.string.player_chat_content_exceed);
            return "";
        } else if (keep >= end - start) {
            return null; // keep original
        } else {
            UiUtil.showToastResource(R.string.player_chat_content_exceed);
            keep += start;
            // Backs the cut off by one char so a surrogate pair is not split; if nothing is left,
            // the insert is refused.
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    return "";
                }
            }
            return source.subSequence(start, keep);
        }
    }
}
