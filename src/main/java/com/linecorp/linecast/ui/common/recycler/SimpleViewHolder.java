/*
 * Plain ViewHolder that only holds the given item view.
 */
package com.linecorp.linecast.ui.common.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SimpleViewHolder extends RecyclerView.ViewHolder {
    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
