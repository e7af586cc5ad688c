/*
 * Feeds a ViewPager with pages that a host builds from a shared item list, using each page's view
 * as its key object. Every primary-page change is reported to a listener with the new and previous
 * primary objects.
 */
package com.linecorp.linecast.ui.dm.pager

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

class MessagePagerAdapter<T>(
    private val host: PageHost<T>,
    private val listener: PrimaryItemListener<T>) : PagerAdapter() {

    interface PageHost<T> {
        fun createView(position: Int, items: ArrayList<T>): View
        fun destroyView(view: View)
    }

    interface PrimaryItemListener<T> {
        fun onPrimaryItemChanged(position: Int, newItem: Any?, oldItem: Any?)
    }

    val items = ArrayList<T>()

    private var primaryItem: Any? = null
    private var primaryPosition: Int? = null

    override fun isViewFromObject(view: View, obj: Any) = view == obj
    override fun getCount(): Int = items.size

    /**
     * PagerAdapter's ViewGroup overload falls back to this View overload, so the page view is
     * attached to the container here.
     */
    override fun instantiateItem(container: View, position: Int): Any {
        val view = host.createView(position, items)
        (container as? ViewGroup)?.addView(view)
        return view
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        // Runs before the fields update, so oldItem is the prior primary. ViewPager can repeat
        // this call for the same page, which gives equal new and old items.
        listener.onPrimaryItemChanged(position, obj, primaryItem)
        primaryItem = obj
        primaryPosition = position
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is View) {
            container.removeView(obj)
            host.destroyView(obj)
        }
    }

}
