/*
 * Shows a tappable mode selector row in a RecyclerView list. On each bind it lets an optional
 * listener restyle the mode-name TextView, then sets a click handler that posts a ModeSelectEvent
 * on the injected EventBus. Whoever subscribes to ModeSelectEvent reacts to the tap; this item
 * does not handle it.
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

@RecyclerItemViewMarker(
    layoutId = R.layout.new_fragment_broad_casting_collabo_mode_selector_layout,
    holderClass = CollaboModeSelectorItem.CollaboModeSelectorHolder::class
)
class CollaboModeSelectorItem constructor(private val eventBus: EventBus) :
    ItemView<RecyclerView.ViewHolder> {

    /**
     * Read at bind time, so it must be set before binding to take effect. Null leaves the
     * mode-name text as the layout provides it.
     */
    @JvmField
    var modeChangeListener: ModeChangeListener? = null

    override fun bind(holder: RecyclerView.ViewHolder?) {
        // The cast throws if the holder is null or of another class.
        val viewHolder = holder as CollaboModeSelectorHolder

        if (null != modeChangeListener) {
            modeChangeListener!!.changeMode(viewHolder.containerView.findViewById<TextView>(ViewIds.view_mode_type_name))
        }

        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                eventBus.post(ModeSelectEvent())
            }
        })
    }

    class CollaboModeSelectorHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer

    interface ModeChangeListener {
        fun changeMode(textView: TextView)
    }

    class ModeSelectEvent
}
