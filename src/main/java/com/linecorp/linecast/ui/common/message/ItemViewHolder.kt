/*
 * ViewHolder that caches child view lookups by id and remembers which AdapterItem it currently
 * displays.
 */
package com.linecorp.linecast.ui.common.message

import android.util.SparseArray
import android.view.View

import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val views = SparseArray<View?>(2)
    lateinit var itemData: AdapterItem

    fun <T : View> findView(@IdRes id: Int): T {
        var view = views[id]
        if (view == null) {
            view = itemView.findViewById(id)
            views.put(id, view)
        }
        // An id that is not found is cached as null, so each later call repeats the search before
        // throwing.
        if (view == null) {
            throw RuntimeException("of() wrong resource id")
        }
        return view as T
    }
}
