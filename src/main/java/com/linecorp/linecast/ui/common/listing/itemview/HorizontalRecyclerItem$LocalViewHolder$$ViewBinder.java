/*
 * Binds the header text and nested RecyclerView of a HorizontalRecyclerItem.LocalViewHolder. Both
 * views are required, so bind fails if the layout lacks either, and unbind clears both fields to
 * null.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class HorizontalRecyclerItem$LocalViewHolder$$ViewBinder<T extends HorizontalRecyclerItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_text_view, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.header_text_view, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.recyclerView = null;
  }
}
