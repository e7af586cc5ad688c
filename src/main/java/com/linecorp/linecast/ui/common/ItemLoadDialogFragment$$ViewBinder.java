/*
 * Connects ItemLoadDialogFragment.recyclerView to the R.id.recycler_view view in the given source
 * and clears it on unbind; findRequiredView makes that view mandatory, so binding fails without
 * it.
 */
package com.linecorp.linecast.ui.common;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class ItemLoadDialogFragment$$ViewBinder<T extends ItemLoadDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
  }
}
