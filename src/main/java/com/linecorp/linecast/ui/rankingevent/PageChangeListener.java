/*
 * Keeps the event header in step with the detail view pager as it scrolls. While the pager reports
 * position 0, the chosen header slides sideways by the share of the page already scrolled. At any
 * other position the counting and profile headers are both passed to DialogHelper.setVisibility
 * with 8.
 */
package com.linecorp.linecast.ui.rankingevent;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.util.ViewUtils;
import com.linecorp.linecast.util.DisplayUtils;

final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final RankingEventDetailFragment fragment;

    PageChangeListener(RankingEventDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position != 0) {
            DialogHelper.setVisibility(8, this.fragment.countingLayout, this.fragment.streamerProfileViewGroup);
            return;
        }
        ViewGroup viewGroup = null;
        // The streamer profile takes precedence over the counting layout; when neither fragment
        // flag is set, no header is moved.
        if (this.fragment.streamerProfileShown) {
            viewGroup = this.fragment.streamerProfileViewGroup;
        } else if (this.fragment.countingVisible) {
            viewGroup = this.fragment.countingLayout;
        }
        if (viewGroup != null) {
            if (viewGroup.getVisibility() == 8) {
                viewGroup.setVisibility(0);
            }
            // The header slides along with the first page, in the layout direction
            float maxTranslation;
            if (ViewUtils.isRtl(this.fragment.viewPager)) {
                maxTranslation = (float) DisplayUtils.getScreenWidth();
            } else {
                maxTranslation = DisplayUtils.getScreenWidth() * -1;
            }
            float size = ((float) positionOffset) *
                    ((float) DisplayUtils.getScreenWidth());
            // Offsets under 10 px snap to 0 and those near the far edge snap to the full slide;
            // e.g. width 1080 and offset 0.5 give size 540, so left to right the translation is
            // -1080 * 540 / 1080 = -540.
            if (0.0f <= size && size < 10.0f) {
                viewGroup.setTranslationX(0.0f);
            } else if (size >= 10.0f && size < DisplayUtils.getScreenWidth() - 10.0f) {
                viewGroup.setTranslationX((maxTranslation * size) / ((float) DisplayUtils.getScreenWidth()));
            } else {
                viewGroup.setTranslationX(maxTranslation);
            }
        }
    }
}
