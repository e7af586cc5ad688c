/*
 * Binds a single-line text row. It sets the title, shows or hides a blank spacer, lets an optional
 * TextStyleChanger restyle the title, and makes a title tap post an ItemClickEvent of CLICK_TYPE
 * when an EventBus was given. The spacer flag and the style changer are plain fields read during
 * bind, so they must be set before the row is bound.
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
import org.greenrobot.eventbus.EventBus

@RecyclerItemViewMarker(layoutId = R.layout.item_simple_text, holderClass = SimpleTextItem.SimpleTextHolder::class)
class SimpleTextItem constructor(private val title: String, private val eventBus: EventBus?) : ItemView<RecyclerView.ViewHolder> {

    /** for blank empty item  */
    @JvmField
    var blankVisible: Boolean = false
    /**
     * Applied after the title text is set, so it can override the layout's styling on every bind.
     */
    @JvmField
    var textStyleChanger: TextStyleChanger? = null

    override fun bind(holder: RecyclerView.ViewHolder?) {
        // The cast throws if the holder is null or not a SimpleTextHolder.
        val viewHolder = holder as SimpleTextHolder
        viewHolder.itemView.findViewById<TextView>(ViewIds.title).text = title
        viewHolder.itemView.findViewById<View>(ViewIds.blank_empty).visibility = if (blankVisible) View.VISIBLE else View.GONE

        if (textStyleChanger != null) {
            textStyleChanger!!.changeTextStyle(viewHolder.itemView.findViewById<TextView>(ViewIds.title))
        }

        // Only the title view takes clicks, not the whole row. With a null eventBus a tap does
        // nothing.
        viewHolder.itemView.findViewById<TextView>(ViewIds.title).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                eventBus?.post(ItemClickEvent.create(ItemClickEvent.ItemClickEventType.CLICK_TYPE))
            }
        })
    }

    class SimpleTextHolder(view: View) : RecyclerView.ViewHolder(view), LayoutContainer {

        override val containerView: View
            get() = itemView
    }

    interface TextStyleChanger {
        fun changeTextStyle(textView: TextView)
    }

    /**
     * Carries only an int type tag; CLICK_TYPE, which is 1, is the only value this file posts.
     */
    class ItemClickEvent private constructor(@JvmField val itemType: Int) {

        class ItemClickEventType protected constructor() {
            companion object {

                @JvmField
                val CLICK_TYPE = 1
                private val CLICK_TYPE_ARRAY = intArrayOf(CLICK_TYPE)
            }
        }

        companion object {

            fun create(itemType: Int): ItemClickEvent {
                return ItemClickEvent(itemType)
            }
        }
    }

    companion object {

        fun create(title: String, eventBus: EventBus?):SimpleTextItem {

            return SimpleTextItem(title, eventBus)
        }
    }
}
