/*
 * Wires the views and click handlers of a CreatePollAbstractWindow. bind finds each required view
 * in source, stores the warning text and done button on the target, and attaches debounced click
 * listeners that forward to onClickDone and onClickClose. unbind clears the stored fields.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class CreatePollAbstractWindow$$ViewBinder<T extends CreatePollAbstractWindow> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ngWordAlertToast, "field 'ngWordText'");
    target.ngWordText = finder.castView(view, R.id.ngWordAlertToast, "field 'ngWordText'");
    // One lookup serves both the doneButton field and its click handler, so the listener is
    // attached to that same view.
    view = finder.findRequiredView(source, R.id.poll_done, "field 'doneButton' and method 'onClickDone'");
    target.doneButton = finder.castView(view, R.id.poll_done, "field 'doneButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickDone(v);
      }
    });
    // The close view gets only a click listener here and is stored in no field of the target.
    view = finder.findRequiredView(source, R.id.close, "method 'onClickClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickClose(v);
      }
    });
  }

  /**
   * Only the fields are nulled; the click listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.ngWordText = null;
    target.doneButton = null;
  }
}
