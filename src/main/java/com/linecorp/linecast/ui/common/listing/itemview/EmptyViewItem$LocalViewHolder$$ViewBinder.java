/*
 * Assigns the TextView with id empty_view to an EmptyViewItem holder's emptyView field, failing if
 * it is missing, and nulls the field on unbind.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class EmptyViewItem$LocalViewHolder$$ViewBinder<T extends EmptyViewItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
  }

  @Override public void unbind(T target) {
    target.emptyView = null;
  }
}
