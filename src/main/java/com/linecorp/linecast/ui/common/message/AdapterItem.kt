/*
 * List item that records the holder it was last bound to, handing that holder back only while it
 * still shows this item.
 */
package com.linecorp.linecast.ui.common.message

import androidx.annotation.LayoutRes

abstract class AdapterItem(val key: String, @param:LayoutRes val layoutResId: Int) {
    private var boundHolder: ItemViewHolder? = null

    open fun bind(holder: ItemViewHolder, position: Int) {
        boundHolder = holder
        boundHolder?.itemData = this
    }

    val viewHolder: ItemViewHolder?
        get() {
            val holder = boundHolder
            if (holder != null) {
                // Holders are recycled; if itemData now points at another item, the stale link is
                // dropped.
                if (holder.itemData == this) {
                    return holder
                } else {
                    boundHolder = null
                }
            }
            return null
        }
}
