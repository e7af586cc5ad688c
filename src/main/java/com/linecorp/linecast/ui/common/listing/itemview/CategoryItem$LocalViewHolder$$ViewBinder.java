/*
 * Binds the single root_view id of a category row holder to its ToggleButton field, failing with
 * the quoted field name if the id is missing, and clears that field on unbind.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class CategoryItem$LocalViewHolder$$ViewBinder<T extends CategoryItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.rootView = finder.castView(view, R.id.root_view, "field 'rootView'");
  }

  @Override public void unbind(T target) {
    target.rootView = null;
  }
}
