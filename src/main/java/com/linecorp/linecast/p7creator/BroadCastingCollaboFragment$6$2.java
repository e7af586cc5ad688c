/*
 * Styles a SimpleTextItem's TextView in a BroadCastingCollaboFragment$6 listing as bold black
 * heading text, taking the color's context from owner.
 */
package com.linecorp.linecast.p7creator;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.linecorp.linecast.ui.common.listing.itemview.SimpleTextItem;
import com.linecorp.linecast.util.DisplayUtils;
import com.linecorp.live.R;

final class BroadCastingCollaboFragment$6$2 implements SimpleTextItem.TextStyler {
    private final BroadCastingCollaboFragment$6 owner;

    @Override
    public void decorate(TextView tv) {
        tv.setTextColor(ContextCompat.getColor(owner.getContext(), R.color.black));
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the size is 14sp and follows the user's font
        // scale; the 3.5dp left padding is converted to pixels.
        tv.setTextSize(2, 14.0F);
        tv.setPadding(DisplayUtils.dpToPx(3.5F), 0, 0, 0);
    }

    BroadCastingCollaboFragment$6$2(BroadCastingCollaboFragment$6 anon1) {
        super();
        owner = anon1;
    }
}
