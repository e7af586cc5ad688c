/*
 * Holds a row's data binding, so the adapter can set its variables.
 */
package com.linecorp.linecast.ui.common.listing

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class BindingViewHolder<T : ViewDataBinding>(val binding: T) : RecyclerView.ViewHolder(binding.root)
