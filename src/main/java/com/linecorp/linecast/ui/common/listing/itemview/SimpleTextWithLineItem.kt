/*
 * Binds a text row that has a bottom line from its layout, writing the constructor's title into
 * the title TextView on each bind.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer

@RecyclerItemViewMarker(layoutId = R.layout.item_simple_text_with_bottom_line, holderClass = SimpleTextWithLineItem.SimpleTextWithLineHolder::class)
class SimpleTextWithLineItem constructor(private val title: String) : ItemView<RecyclerView.ViewHolder> {

    private var listener: ItemCallback? = null

    override fun bind(holder: RecyclerView.ViewHolder?) {
        // The cast throws if the holder is null or of another class.
        val viewHolder = holder as SimpleTextWithLineHolder
        // The title is fixed at construction, so every rebind writes the same text.
        viewHolder.itemView.findViewById<TextView>(ViewIds.title).text = title
        if (null != listener) {
            viewHolder.itemView.findViewById<View>(ViewIds.title)
        }
    }

    class SimpleTextWithLineHolder(view: View) : RecyclerView.ViewHolder(view), LayoutContainer {

        override val containerView: View
            get() = itemView
    }

    interface ItemCallback {
    }

    companion object {
    }
}
