/*
 * Gives section titles of horizontal lists the search page text appearance and fixed padding: 17dp
 * at the start, 14.5dp at the top, 15dp at the bottom and none at the end.
 */
package com.linecorp.linecast.ui.search

import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.linecorp.linecast.ui.common.listing.itemview.HorizontalRecyclerItem
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.live.R

/**
 * Applies the search page title style and padding to a title `TextView`.
 */
internal object TabPaddingStyler : HorizontalRecyclerItem.TitleStyler {
    override fun styleTitle(view: TextView) {
        TextViewCompat.setTextAppearance(view, R.style.text_search_page_title)
        view.setPadding(DisplayUtil.dpToPx(17f), DisplayUtil.dpToPx(14.5f), 0, DisplayUtil.dpToPx(15f))
        // The relative call overrides the one above, so in a right-to-left layout the 17dp lands
        // on the right side.
        view.setPaddingRelative(DisplayUtil.dpToPx(17f), DisplayUtil.dpToPx(14.5f), 0, DisplayUtil.dpToPx(15f))
    }
}
