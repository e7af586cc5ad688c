/*
 * Draws one category tab and keeps track of whether it is selected. A tap on an unselected tab is
 * reported as a TabClickEvent on the given bus. bind remembers the holder and tags its itemView
 * with this item. setSelected checks that tag and updates the views directly only while the holder
 * still shows this item. The stored selected and textColorRes values are reapplied on every bind.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.apiclient.p7model.Category
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.live.R
import kotlinx.android.synthetic.main.item_filter_tab.view.*
import org.greenrobot.eventbus.EventBus

@RecyclerItemViewMarker(layoutId = R.layout.item_filter_tab, holderClass = FilterTabItem.TabViewHolder::class)
class FilterTabItem(
        val category: Category?,
        val eventBus: EventBus?
) : ItemView<RecyclerView.ViewHolder?> {

    class TabClickEvent(val tab: FilterTabItem)
    class TabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * This is the last holder bound, which recycling may since have handed to another item. The
     * view tag tells the two cases apart.
     */
    var holder: RecyclerView.ViewHolder? = null
    private var selected: Boolean = false
    /**
     * This is a color resource ID, not a color. setSelected keeps it in step with selected.
     */
    private var textColorRes: Int = R.color.black

    override fun bind(holder: RecyclerView.ViewHolder?) {
        if (holder == null) {
            return
        }
        this.holder = holder
        // The tab_name ID doubles as the tag key.
        holder.itemView.setTag(R.id.tab_name, this)

        holder.itemView.apply {
            tab_name.text = category?.name

            tab_name.setTextColor(ContextCompat.getColor(holder.itemView.context, textColorRes))

            container.isActivated = selected

            setOnClickListener {
                // A tap on the tab that is already selected posts nothing. A null eventBus also
                // posts nothing.
                if (selected) {
                    return@setOnClickListener
                }
                eventBus?.post(TabClickEvent(this@FilterTabItem))
            }
        }
    }

    fun setSelected(selected: Boolean) {
        this.selected = selected
        textColorRes = if (selected) R.color.white else R.color.black
        // If the holder now shows another item, only the fields change, and the new state appears
        // at the next bind of this item.
        val holder = holder?.takeIf { it.itemView.getTag(R.id.tab_name) === this } ?: return
        holder.itemView.container.isActivated = selected
        holder.itemView.tab_name.setTextColor(
                ContextCompat.getColor(holder.itemView.context, textColorRes))
    }
}
