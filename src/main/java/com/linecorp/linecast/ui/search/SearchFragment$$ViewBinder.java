/*
 * Binds the search screen's views from a layout source into a SearchFragment. bind looks up each
 * required view by id, stores it in the target's field, and attaches debounced click handlers that
 * call the fragment's cancel and clear methods. unbind nulls the same four fields, so the fragment
 * keeps no views once its view is torn down.
 */
package com.linecorp.linecast.ui.search;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class SearchFragment$$ViewBinder<T extends SearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_edit_text, "field 'searchEditText'");
    target.searchEditText = finder.castView(view, R.id.search_edit_text, "field 'searchEditText'");
    // One lookup serves both the searchCancel field and its click handler, so the description
    // passed for error messages names both.
    view = finder.findRequiredView(source, R.id.search_edit_cancel, "field 'searchCancel' and method 'onSearchCancelClick'");
    target.searchCancel = finder.castView(view, R.id.search_edit_cancel, "field 'searchCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSearchCancelClick();
      }
    });
    view = finder.findRequiredView(source, R.id.search_edit_text_clear, "field 'searchEditTextClear' and method 'onSearchEditTextClearClick'");
    target.searchEditTextClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSearchEditTextClearClick();
      }
    });
    view = finder.findRequiredView(source, R.id.container, "field 'focusView'");
    target.focusView = view;
  }

  @Override public void unbind(T target) {
    target.searchEditText = null;
    target.searchCancel = null;
    target.searchEditTextClear = null;
    target.focusView = null;
  }
}
