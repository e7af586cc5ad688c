package com.linecorp.linecast.ui.search;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.linecorp.linecast.ui.common.listing.itemview.SimpleTwoTextItem;

/**
 * A text size and typeface style for a list item's primary text, applied when the item styles its
 * title view. Values left unset keep the view's own size and style.
 */
final class TextStyle implements SimpleTwoTextItem.TextStyler {
    private int primaryTextSizePx = -1;
    private int primaryTextStyle = -1;

    /** The style is built for the given context's screen; applying it needs no context. */
    TextStyle(Context context) {
    }

    /** Size in pixels, as getDimensionPixelSize gives it. */
    void setPrimaryTextSize(int sizePx) {
        this.primaryTextSizePx = sizePx;
    }

    /** One of the Typeface styles, such as Typeface.BOLD. */
    void setPrimaryTextStyle(int style) {
        this.primaryTextStyle = style;
    }

    @Override
    public void style(TextView view) {
        if (primaryTextSizePx >= 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, primaryTextSizePx);
        }
        if (primaryTextStyle >= 0) {
            view.setTypeface(view.getTypeface(), primaryTextStyle);
        }
    }
}
