/*
 * Binds the nested horizontal list view from the row layout to the holder's recyclerView field,
 * and nulls that field again on unbind.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class ChannelPageHorizontalRecyclerItem$LocalViewHolder$$ViewBinder<T extends ChannelPageHorizontalRecyclerItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // ButterKnife's findRequiredView throws when recycler_view is missing, so a bound holder
    // always has the list.
    target.recyclerView = finder.castView((View) finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'"), R.id.recycler_view, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
