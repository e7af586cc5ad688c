/*
 * Connects ItemLoadFragment's recyclerView, swipeRefreshLayout and wholeView to views in the
 * source, and clears all three on unbind. Only recycler_view is required; swipelayout and
 * wholeview are looked up as optional, so those fields stay null when the layout lacks them.
 */
package com.linecorp.linecast.ui.common;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class ItemLoadFragment$$ViewBinder<T extends ItemLoadFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findOptionalView(source, R.id.swipelayout, null);
    target.swipeRefreshLayout = finder.castView(view, R.id.swipelayout, "field 'swipeRefreshLayout'");
    view = finder.findOptionalView(source, R.id.wholeview, null);
    target.wholeView = view;
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.wholeView = null;
  }
}
