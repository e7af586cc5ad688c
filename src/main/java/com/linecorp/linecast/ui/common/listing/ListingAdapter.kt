/*
 * Data-binding RecyclerView adapter for mixed rows. Each item's view type is used directly as the
 * layout resource to inflate. On bind, the item and the shared listener are set into the binding
 * variables that the item names.
 */
package com.linecorp.linecast.ui.common.listing

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class ListingAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  /**
   * Nullable: while null, the count is 0 and every change method does nothing.
   */
  var items: ArrayList<ListItem>? = ArrayList()
  private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
  var listener: ListingAdapterListener? = null

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as BindingViewHolder<*>).binding.apply {
      items?.let {
        val item = it[position]
        setVariable(item.getItemVariableId(), item)
        setVariable(item.getListenerVariableId(), listener)
        // Applies the new values at once, so a reused row never shows its previous item's data.
        executePendingBindings()
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    // viewType is the layout id returned by getItemViewType.
    return DataBindingUtil.inflate<ViewDataBinding>(inflater, viewType, parent, false).let { BindingViewHolder(it) }
  }

  override fun getItemCount(): Int = items?.size ?: 0

  /**
   * The fallback 0 applies only when items is null.
   */
  override fun getItemViewType(position: Int): Int = items?.get(position)?.getViewType() ?: 0

  fun clearItems() {
    items?.let {
      it.clear()
      notifyDataSetChanged()
    }
  }

  fun setItems(newItems: List<ListItem>?) {
    items?.let {
      it.clear()
      newItems?.apply {
        items?.apply {
          addAll(newItems)
          notifyDataSetChanged()
        }
      }
    }
  }

  fun getSize(): Int? = items?.size

  interface ListingAdapterListener

  /**
   * Removes the row from the list and tells the view which position went away; a row that is not
   * in the list changes nothing.
   */
  fun removeItem(item: ListItem) {
    items?.let {
      val index = it.indexOf(item)
      if (index >= 0) {
        it.removeAt(index)
        notifyItemRemoved(index)
      }
    }
  }
}
