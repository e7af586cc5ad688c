/*
 * Styles a listing text row as a feature caption with the same text appearance as the title
 * styler. It differs only in padding: 15.5dp on top and 4dp at the bottom, against 15dp and 9dp
 * for the title.
 */
package com.linecorp.linecast.ui.home;

import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.linecorp.linecast.ui.common.listing.itemview.SimpleTextItem;
import com.linecorp.linecast.util.DisplayUtils;
import com.linecorp.live.R;

final class FeatureCaptionStyler implements SimpleTextItem.TextStyler {

    final HomeContentBuilder fragment;

    FeatureCaptionStyler(HomeContentBuilder fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void applyStyle(TextView textView) {
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        TextViewCompat.setTextAppearance(textView, R.style.text_feature_title);

        textView.setPadding(DisplayUtils.dpToPx(5.5f), DisplayUtils.dpToPx(15.5f), 0, DisplayUtils.dpToPx(4f));

        // Relative padding set after the absolute one takes effect for start and end, so the 5.5dp
        // follows the layout direction.
        textView.setPaddingRelative(DisplayUtils.dpToPx(5.5f), DisplayUtils.dpToPx(15.5f), 0, DisplayUtils.dpToPx(4f));
    }
}
