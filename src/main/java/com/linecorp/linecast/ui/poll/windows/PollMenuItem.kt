/*
 * Represents one row of the poll menu in a recycler list, showing an icon and a label chosen by
 * the PollType it was created with. The annotation ties the item to its layout and view holder
 * class. bind fills the row and installs a click listener. A tap posts a PollTypeEvent carrying
 * the type to the EventBus given at construction.
 */
package com.linecorp.linecast.ui.poll.windows

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer
import org.greenrobot.eventbus.EventBus

@RecyclerItemViewMarker(layoutId = R.layout.poll_menu_item, holderClass = PollMenuItem.PollMenuItemViewHolder::class)
class PollMenuItem(private val type: PollType, private val eventBus: EventBus) : ItemView<RecyclerView.ViewHolder> {

    override fun bind(holder: RecyclerView.ViewHolder?) {
        (holder as PollMenuItemViewHolder?)?.apply {
            // This when is used as an expression, so it must cover every PollType; adding a type
            // will not compile until it has a branch here and in the label mapping.
            val imageResource = when (type) {
                PollType.HEART -> R.drawable.live_btn_poll_like
                PollType.SINGLE_OPTION -> R.drawable.live_btn_poll_question
                PollType.MULTI_OPTION -> R.drawable.live_btn_poll_general
            }
            containerView.findViewById<TextView>(R.id.menu_item_label).setText(when (type) {
                PollType.HEART -> R.string.poll_menu_like
                PollType.SINGLE_OPTION -> R.string.poll_menu_yes_no
                PollType.MULTI_OPTION -> R.string.poll_menu_choices
            })
            containerView?.findViewById<View>(ViewIds.menu_item)
                    .let { it as ImageView }
                    .let { it.apply { setImageDrawable(itemView.resources.getDrawable(imageResource)) } }

            // The listener is replaced on each bind, so a recycled row always posts the type of
            // the item currently bound to it.
            itemView.setOnClickListener(ClickListener(this@PollMenuItem))
        }
    }

    companion object {
        fun create(type: PollType, eventBus: EventBus) =
                PollMenuItem(type, eventBus)
    }

    /**
     * Holds its owner so that the event bus and the type are read when the click happens.
     */
    private class ClickListener(private val owner: PollMenuItem) : View.OnClickListener {
        override fun onClick(v: View?) {
            owner.eventBus.post(PollTypeEvent(owner.type))
        }
    }

    /**
     * JvmField exposes type as a plain public mutable field rather than through accessors.
     */
    class PollTypeEvent(@JvmField var type: PollType) {
        companion object
    }

    class PollMenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View get() = itemView
    }
}
