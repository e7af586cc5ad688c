/*
 * Wires a MessageListFragment's views and click handlers from a layout: bind looks up each
 * required view by id, casts it into the matching target field, and attaches debounced click
 * listeners that forward to the fragment. unbind clears the view fields again. bind must have run
 * before the fragment touches those fields.
 */
package com.linecorp.linecast.messageboard;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class MessageListFragment$$ViewBinder<T extends com.linecorp.linecast.messageboard.MessageListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, quoting the given description, when the id is absent, so a layout
    // missing any of these ids breaks binding at once.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.total_message_count, "field 'totalMessageCountView'");
    target.totalMessageCountView = finder.castView(view, R.id.total_message_count, "field 'totalMessageCountView'");
    view = finder.findRequiredView(source, R.id.delete_message_count, "field 'deleteMessageCountView'");
    target.deleteMessageCountView = finder.castView(view, R.id.delete_message_count, "field 'deleteMessageCountView'");
    view = finder.findRequiredView(source, R.id.btn_reload, "field 'reloadButton' and method 'onReloadClick'");
    target.reloadButton = finder.castView(view, R.id.btn_reload, "field 'reloadButton'");
    // The listener is attached to the reload button's view before view is reused for the next
    // lookup. The debouncing listener ignores repeat clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onReloadClick();
      }
    });
    // layout_container gets only a click handler and no field, so unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.layout_container, "method 'onLayoutContainerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onLayoutContainerClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
    target.totalMessageCountView = null;
    target.deleteMessageCountView = null;
    target.reloadButton = null;
  }
}
