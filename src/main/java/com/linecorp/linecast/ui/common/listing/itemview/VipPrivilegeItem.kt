/*
 * Binds one VIP privilege row from a VipPrivilegeItemView: an icon resource, plus a name and a
 * description taken from string resources, with one optional argument formatted into both. A tap
 * posts a VipItemClickEvent that carries only the row's adapter position, not the item, and only
 * when an EventBus was given.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.apiclient.p7model.VipPrivilegeItemView
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer
import org.greenrobot.eventbus.EventBus

@RecyclerItemViewMarker(layoutId = R.layout.item_vip_subscription, holderClass = VipPrivilegeItem.VipPrivilegeHolder::class)
class VipPrivilegeItem constructor(
    private val item: VipPrivilegeItemView,
    private val eventBus: EventBus?
) : ItemView<RecyclerView.ViewHolder> {

    override fun bind(holder: RecyclerView.ViewHolder?) {
        val viewHolder = holder as VipPrivilegeHolder

        viewHolder.containerView.findViewById<ImageView>(ViewIds.item_icon).setImageResource(item.itemIcon)
        // Null, empty or whitespace args use the unformatted resource. Otherwise itemArgs fills
        // the resource's placeholder, so args "3" with a resource "%s days" gives "3 days".
        viewHolder.containerView.findViewById<TextView>(ViewIds.item_title).text =
            if (!item.itemArgs.isNullOrBlank()) {
                viewHolder.itemView.resources.getString(item.itemName, item.itemArgs)
            } else {
                viewHolder.itemView.resources.getString(item.itemName)
            }
        viewHolder.containerView.findViewById<TextView>(ViewIds.item_description).text =
            if (!item.itemArgs.isNullOrBlank()) {
                viewHolder.itemView.resources.getString(item.itemDescription, item.itemArgs)
            } else {
                viewHolder.itemView.resources.getString(item.itemDescription)
            }

        viewHolder.itemView.setOnClickListener(View.OnClickListener {
            if (eventBus != null) {
                // Read at click time, so it reflects moves made since bind. It can be
                // RecyclerView.NO_POSITION (-1) while a layout update is pending.
                val event = VipItemClickEvent(viewHolder.adapterPosition)
                eventBus.post(event)
            }
        })
    }

    class VipPrivilegeHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    class VipItemClickEvent(@JvmField var itemPosition: Int)
}
