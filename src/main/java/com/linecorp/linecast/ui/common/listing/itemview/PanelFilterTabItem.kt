/*
 * Represents one filter tab in a recycler list. bind writes the tab name, text colour and
 * activated state onto the holder's views, and posts a TabClickEvent on the event bus when a tab
 * that is not selected is clicked. Setting selected later repaints the same views, but only while
 * the last bound holder is still tagged with this item.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.R.id as ViewIds
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus

@RecyclerItemViewMarker(layoutId = R.layout.item_panel_filter_tab, holderClass = PanelFilterTabItem.TabViewHolder::class)
class PanelFilterTabItem(
        val tabName: String,
        val filterId: String,
        private val eventBus: EventBus?
) : ItemView<RecyclerView.ViewHolder> {

    /**
     * Changing the flag also picks the text colour (white when selected, black otherwise), so a
     * later bind shows the right colour even when no holder is current.
     */
    var selected: Boolean = false
        set(value) {
            field = value
            textColorRes = if (value) R.color.white else R.color.black
            // The identity check against the tag written by bind skips the repaint when the holder
            // now shows another item.
            holder?.takeIf { it.itemView.getTag(ViewIds.tab_name) === this }?.let {
                it.itemView.findViewById<RelativeLayout>(ViewIds.container).isActivated = value
                it.itemView.findViewById<TextView>(ViewIds.tab_name).setTextColor(ContextCompat.getColor(it.itemView.context, textColorRes))
            }
        }
    /**
     * Keeps the last bound holder. Once that holder is recycled for another item, later changes to
     * selected leave it alone.
     */
    private var holder: RecyclerView.ViewHolder? = null
    /**
     * Starts as black to match the unselected default, and bind reads it to colour the tab name.
     */
    private var textColorRes = R.color.black

    override fun bind(holder: RecyclerView.ViewHolder) {
        holder?.let {
            this.holder = it
            val view = it.itemView
            // Tags the view with this item so the selected setter can tell whether the holder
            // still belongs to it.
            view.setTag(ViewIds.tab_name, this)
            view.findViewById<TextView>(ViewIds.tab_name).text = tabName
            it.itemView.findViewById<TextView>(ViewIds.tab_name).setTextColor(ContextCompat.getColor(it.itemView.context, textColorRes))
            view.findViewById<RelativeLayout>(ViewIds.container).isActivated = selected
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    // clicking the already selected tab does nothing
                    if (selected) {
                        return
                    }
                    // With a null bus the click is dropped. selected itself is not changed here.
                    eventBus?.post(TabClickEvent.create(this@PanelFilterTabItem))
                }
            })
        }
    }

    /**
     * The private constructor means events are made only through create, each carrying the clicked
     * tab itself.
     */
    class TabClickEvent private constructor(val tab: PanelFilterTabItem) {
        companion object {
            fun create(tab: PanelFilterTabItem) = TabClickEvent(tab)
        }
    }

    class TabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object
}
