/*
 * Finds the empty layout and empty text views by id and assigns them to an EmptyUpcomingItem
 * holder's fields, failing if either id is missing; unbind sets both fields back to null.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class EmptyUpcomingItem$LocalViewHolder$$ViewBinder<T extends EmptyUpcomingItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.Empty_layout, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.Empty_layout, "field 'emptyLayout'");
    view = finder.findRequiredView(source, R.id.empty_text, "field 'empty_message'");
    target.empty_message = finder.castView(view, R.id.empty_text, "field 'empty_message'");
  }

  @Override public void unbind(T target) {
    target.emptyLayout = null;
    target.empty_message = null;
  }
}
