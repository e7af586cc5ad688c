/*
 * Data-binding adapters. One maps a streamer level and celeb flag onto a LevelTextView. The other
 * shows a count, either at once or through a CountAnimator cached in the view's tags.
 */
package com.linecorp.linecast.ui.p7player.binding;

import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.linecorp.linecast.ui.common.CountAnimator;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.live.R;

public final class BindingAdapters {
    @BindingAdapter(value = {"streamerLevel", "isCeleb", "levelUseWhiteTextColor"})
    public static void bindLevel(LevelTextView view, int level, boolean isCeleb, boolean levelUseWhiteTextColor) {
        // Celeb uses the CELEB type with false as the third argument; everyone else uses STREAMER
        // with true.
        view.setLevel(isCeleb ? LevelTextView.LevelType.CELEB : LevelTextView.LevelType.STREAMER, level, !isCeleb, levelUseWhiteTextColor);
    }

    /**
     * With requireAll false, an unset withAnimation arrives as false, so the count is set as plain
     * text.
     */
    @BindingAdapter(value = {"updateCount", "withAnimation"}, requireAll = false)
    public static void bindCount(TextView view, long newCount, boolean withAnimation) {
        // Negative counts leave the current text untouched.
        if (newCount < 0) {
            return;
        }

        if (!withAnimation) {
            view.setText(CountFormatter.formatCount(newCount));
            return;
        }

        // Caching the animator under R.id.count_updater makes later updates on this view reuse it.
        // A tag of another type is replaced by a new animator.
        Object tag = view.getTag(R.id.count_updater);
        CountAnimator handler;
        if (tag != null && tag instanceof CountAnimator) {
            handler = (CountAnimator) tag;
        } else {
            handler = new CountAnimator(view);
            view.setTag(R.id.count_updater, handler);
        }
        handler.animateTo(newCount);
    }
}
