/*
 * Shows a list of countries as tappable flag-and-name views inside a wrapping container that forms
 * one RecyclerView row. bind builds one view per country and gives each a CountryClickListener
 * that points back to this item. It then replaces the container's children with the new views.
 * Taps become CountrySelectedEvent posts on the shared event bus, and the locked flag can block
 * them.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.linecast.ui.countrypicker.Country
import com.linecorp.live.R
import kotlinx.android.synthetic.main.item_search_countries_container.view.*
import org.greenrobot.eventbus.EventBus

@RecyclerItemViewMarker(layoutId = R.layout.item_search_countries_container, holderClass = CountryPickerItemView.CountryViewHolder::class)
class CountryPickerItemView(private val countries: ArrayList<Country>?, val eventBus: EventBus?) : ItemView<RecyclerView.ViewHolder> {

    /**
     * Keeps the last non-null holder passed to bind.
     */
    private var holder: RecyclerView.ViewHolder? = null

    /**
     * While true, CountryClickListener ignores taps instead of posting a selection.
     */
    var locked = false

    class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun bind(holder: RecyclerView.ViewHolder?) {
        if (holder == null) {
            return
        }

        this.holder = holder

        val container = holder.itemView.container
        val views = ArrayList<View>()

        /**
         * A null countries list leaves views empty, so the container ends up cleared with no
         * children.
         */
        countries?.forEach { country ->
            val view = createCountryView(country, container)
            view.setOnClickListener(CountryClickListener(country, container, views, this))
            views.add(view)
        }

        /**
         * Old children are removed first because a recycled holder can still hold the views from
         * an earlier bind.
         */
        container.removeAllViews()
        container.setSubView(views)
    }

    companion object CountryPickerFactory {
        fun create(list: ArrayList<Country>, bus: EventBus): CountryPickerItemView = CountryPickerItemView(list, bus)

        /**
         * Inflates one country view without attaching it. The container supplies only the context
         * and layout parameters.
         */
        private fun createCountryView(country: Country, container: ViewGroup): View {
            val view = LayoutInflater.from(container.context).inflate(
                    R.layout.item_country_picker, container, false)
            val imageView = view.findViewById<ImageView>(R.id.country_flag)
            val name = view.findViewById<TextView>(R.id.country_name)

            // Any exception while loading the flag drawable is ignored, which leaves the image
            // empty.
            try {
                imageView.setImageDrawable(container.context.resources.getDrawable(country.flag))
            } catch (e: Exception) {
            }

            // A flag id of zero hides the image, so only the country name shows.
            if (country.flag == 0) {
                imageView.visibility = View.GONE
            }

            name.text = country.getName()

            return view
        }
    }

    /**
     * Carries the tapped country to subscribers of the event bus.
     */
    class CountrySelectedEvent(val country: Country) {
        companion object CountrySelectedEventCompanion
    }
}
