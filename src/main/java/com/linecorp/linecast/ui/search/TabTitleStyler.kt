/*
 * Restyles a two-text item's title for the search page. It strips any drawables, applies the
 * search title appearance and sets 7.5dp of start padding and 14dp of bottom padding.
 */
package com.linecorp.linecast.ui.search

import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.linecorp.linecast.ui.common.listing.itemview.SimpleTwoTextItem
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.live.R

/**
 * Applies the search page title style to a title `TextView`.
 */
internal object TabTitleStyler : SimpleTwoTextItem.TextStyler {

    override fun style(view: TextView) {
        // Clears drawables on all four sides, so any icon from the item's default style is
        // removed.
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        TextViewCompat.setTextAppearance(view, R.style.text_search_page_title)

        view.setPadding(DisplayUtil.dpToPx(7.5f), 0, 0, DisplayUtil.dpToPx(14f))
        // Overrides the absolute padding, so the 7.5dp follows the layout direction and sits on
        // the right in right-to-left layouts.
        view.setPaddingRelative(DisplayUtil.dpToPx(7.5f), 0, 0, DisplayUtil.dpToPx(14f))
    }
}
