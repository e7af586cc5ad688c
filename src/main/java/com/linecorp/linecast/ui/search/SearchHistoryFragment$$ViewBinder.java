/*
 * Generated binder run by ButterKnife.bind from SearchHistoryFragment.onCreateView: it assigns the
 * seven annotated view fields and wires the clear-all and auto-save buttons to their methods.
 * unbind, called from onDestroyView, sets all seven back to null, so they are only usable while
 * the view exists.
 */
package com.linecorp.linecast.ui.search;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

// Generated code from Butter Knife. Do not modify!
public class SearchHistoryFragment$$ViewBinder<T extends SearchHistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView throws if the id is missing from fragment_search_history, and the
    // string names the field and method in that error.
    view = finder.findRequiredView(source, R.id.layout_search_history_content, "field 'searchHistoryContent'");
    target.searchHistoryContent = view;
    view = finder.findRequiredView(source, R.id.layout_search_history_guide, "field 'searchHistoryGuide'");
    target.searchHistoryGuide = finder.castView(view, R.id.layout_search_history_guide, "field 'searchHistoryGuide'");
    view = finder.findRequiredView(source, R.id.search_history_clear_all, "field 'searchHistoryClearButton' and method 'clearSearchHistory'");
    target.searchHistoryClearButton = view;
    // A tap calls clearSearchHistory, which only opens a confirmation dialog; the actual clearing
    // happens in the dialog action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearSearchHistory();
      }
    });
    view = finder.findRequiredView(source, R.id.search_history_menu_divider, "field 'searchHistoryMenuDivider'");
    target.searchHistoryMenuDivider = view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.search_history_disable_auto_save, "field 'searchHistoryAutoSaveButton' and method 'toggleSearchHistoryAutoSave'");
    target.searchHistoryAutoSaveButton = finder.castView(view, R.id.search_history_disable_auto_save, "field 'searchHistoryAutoSaveButton'");
    // A tap calls toggleSearchHistoryAutoSave, which likewise asks for confirmation before
    // changing the stored flag.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toggleSearchHistoryAutoSave();
      }
    });
    // keyboardArea is bound like the others, though this binder attaches no listener to it.
    view = finder.findRequiredView(source, R.id.keyboard, "field 'keyboardArea'");
    target.keyboardArea = view;
  }

  /**
   * The fields stay null between onDestroyView and the next onCreateView, while the adapter and
   * the event bus, created in onCreate, are kept.
   */
  @Override public void unbind(T target) {
    target.searchHistoryContent = null;
    target.searchHistoryGuide = null;
    target.searchHistoryClearButton = null;
    target.searchHistoryMenuDivider = null;
    target.recyclerView = null;
    target.searchHistoryAutoSaveButton = null;
    target.keyboardArea = null;
  }
}
