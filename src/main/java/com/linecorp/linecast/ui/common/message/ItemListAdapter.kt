/*
 * RecyclerView adapter over AdapterItem objects. It keeps an ordered list plus a key index, and
 * setItems, appendItems, insertItems and removeItemAt update both before notifying the
 * RecyclerView. Each item's layout resource id doubles as its view type, so holders are inflated
 * straight from that id and binding is delegated to the item.
 */
package com.linecorp.linecast.ui.common.message

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class ItemListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField
    val items = ArrayList<AdapterItem>()
    @JvmField
    val itemsByKey = HashMap<String, AdapterItem>()

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = this.items[position].layoutResId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewHolder = holder as ItemViewHolder
        val item = this.items[position]
        item.bind(itemViewHolder, position)
    }

    fun setItems(newItems: List<AdapterItem>) {
        items.clear()
        itemsByKey.clear()
        items.addAll(newItems)
        // With duplicate keys the later item wins the map entry, while both stay in the list.
        newItems.forEach { itemsByKey[it.key] = it }
        notifyDataSetChanged()
    }

    fun appendItems(newItems: List<AdapterItem>?) {
        val first = items.size
        if (newItems != null) {
            items.addAll(newItems)
            newItems.forEach { itemsByKey[it.key] = it }
        }
        if (newItems != null) {
            notifyItemRangeInserted(first, newItems.size)
        }
    }

    fun insertItems(position: Int, newItems: List<AdapterItem>?) {
        if (newItems != null) {
            // position must lie within 0..items.size, otherwise addAll throws
            // IndexOutOfBoundsException.
            items.addAll(position, newItems)
            newItems.forEach { itemsByKey[it.key] = it }
        }
        if (newItems != null) {
            notifyItemRangeInserted(position, newItems.size)
        }
    }

    /**
     * Removes the item at position; a position outside the list is ignored.
     */
    fun removeItemAt(position: Int) {
        if (position < 0 || position >= items.size) {
            return
        }
        val removed = items.removeAt(position)
        // Drop the map entry only if it still points at this item, so a newer item sharing the key
        // keeps its entry.
        if (itemsByKey[removed.key] == removed) {
            itemsByKey.remove(removed.key)
        }
        notifyItemRemoved(position)
    }
}
