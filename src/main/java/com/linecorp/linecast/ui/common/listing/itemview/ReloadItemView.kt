/*
 * Shows an error row with a reload button inside a recycler list, and turns a tap on that button
 * into an event bus message. bind reads the current error and payload fields, feeds the error to
 * ErrorMapper for the icon and message, and attaches a listener that keeps a reference back to
 * this item. On click, the listener reads the payload at that moment, not at bind time, and posts
 * a ReloadRequestEvent carrying it. If eventBus is null, nothing is posted.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.linecast.widget.ErrorView
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_reload_view.view.*
import org.greenrobot.eventbus.EventBus

/**
 * ItemView for reload button
 */
@RecyclerItemViewMarker(layoutId = R.layout.item_reload_view, holderClass = ReloadItemView.ReloadViewHolder::class)
class ReloadItemView(private val initialError: Throwable,
                     private val initialPayload: FilterTabItem,
                     val eventBus: EventBus?) : ItemView<RecyclerView.ViewHolder> {

    /**
     * The last holder passed to bind. It is kept here and is not cleared when the row is recycled.
     */
    var viewHolder: ReloadViewHolder? = null
    /**
     * Mutable so the shown error can be changed; a new value appears only on the next bind.
     */
    var error: Throwable = initialError
    var payload: FilterTabItem = initialPayload

    override fun bind(holder: RecyclerView.ViewHolder?) {
        // A null holder skips binding. A holder of any other class throws ClassCastException here
        // instead.
        val reloadViewHolder = holder as ReloadViewHolder?
        if (reloadViewHolder != null) {
            viewHolder = reloadViewHolder

            reloadViewHolder.itemView.error_container.showError(ErrorMapper.iconForError(error),
                    ErrorMapper.messageForError(error), R.string.common_reload)
            // A new listener is attached on every bind, replacing the one from an earlier bind of
            // the same view.
            reloadViewHolder.itemView.error_container.setListener(ReloadClickListener(this))
        }
    }

    /**
     * Holder for the reload item layout
     */
    class ReloadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View
            get() = itemView
    }


    /**
     * Posted on the item's event bus; subscribers get the payload of the row whose reload button
     * was tapped.
     */
    class ReloadRequestEvent(val payload: FilterTabItem) {
        companion object {
            fun create(payload: FilterTabItem): ReloadRequestEvent {
                return ReloadRequestEvent(payload)
            }
        }
    }

    companion object {
        fun getPayload(item: ReloadItemView): FilterTabItem {
            return item.payload
        }
    }

    /**
     * ErrorView Reload Listener
     */
    private class ReloadClickListener(private val item: ReloadItemView) : ErrorView.ReloadListener {

        override fun onClickReloadButton() {
            // The payload is fetched at click time, so a payload changed after bind is what gets
            // posted.
            item.eventBus?.post(ReloadRequestEvent.create(getPayload(item)))
        }
    }
}
