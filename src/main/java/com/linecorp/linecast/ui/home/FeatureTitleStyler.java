/*
 * Styles a listing text row as a feature title: it removes compound drawables, applies the
 * text_feature_title appearance, and sets padding of 5.5dp start, 15dp top, none at the end and
 * 9dp bottom.
 */
package com.linecorp.linecast.ui.home;

import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.linecorp.linecast.ui.common.listing.itemview.SimpleTextItem;
import com.linecorp.linecast.util.DisplayUtils;
import com.linecorp.live.R;

final class FeatureTitleStyler implements SimpleTextItem.TextStyler {

    final HomeContentBuilder fragment;

    FeatureTitleStyler(HomeContentBuilder fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void applyStyle(TextView textView) {
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        TextViewCompat.setTextAppearance(
                textView, R.style.text_feature_title);

        textView.setPadding(DisplayUtils.dpToPx(5.5f), DisplayUtils.dpToPx(15f), 0, DisplayUtils.dpToPx(9f));

        // Repeats the padding in relative form, so in right-to-left layouts the 5.5dp falls on the
        // start side instead of the physical left.
        textView.setPaddingRelative(DisplayUtils.dpToPx(5.5f), DisplayUtils.dpToPx(15f), 0, DisplayUtils.dpToPx(9f));
    }
}
