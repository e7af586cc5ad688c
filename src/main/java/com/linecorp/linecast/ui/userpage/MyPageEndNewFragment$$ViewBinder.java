/*
 * Connects the fragment's five view fields to views in its layout and clears them again. bind
 * finds each id in source, fails with the quoted field description if the view is missing, and
 * casts it to the field's type. unbind nulls the same fields, so the fragment holds no views once
 * its view is gone.
 */
package com.linecorp.linecast.ui.userpage;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class MyPageEndNewFragment$$ViewBinder<T extends MyPageEndNewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipelayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipelayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.appbar, "field 'appBarLayout'");
    target.appBarLayout = finder.castView(view, R.id.appbar, "field 'appBarLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.error, "field 'errorView'");
    target.errorView = finder.castView(view, R.id.error, "field 'errorView'");
    view = finder.findRequiredView(source, R.id.list_container, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list_container, "field 'recyclerView'");
  }

  /**
   * Clears exactly the five fields that bind set; they stay null until the next bind.
   */
  @Override public void unbind(T target) {
    target.swipeRefreshLayout = null;
    target.appBarLayout = null;
    target.toolbar = null;
    target.errorView = null;
    target.recyclerView = null;
  }
}
