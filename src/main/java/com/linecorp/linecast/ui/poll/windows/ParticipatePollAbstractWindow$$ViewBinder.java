/*
 * Binder shared by the participate poll windows. It stores the close/delete row in
 * closeAndDeletePoll and routes taps on close_poll, delete_poll and close to the matching handlers
 * through debouncing listeners. Subclass binders call it first. unbind clears only the field, and
 * the listeners stay attached to their views.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class ParticipatePollAbstractWindow$$ViewBinder<T extends ParticipatePollAbstractWindow> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.close_delete_layout, "field 'closeAndDeletePoll'");
    target.closeAndDeletePoll = view;
    // This lookup only attaches a listener; the view is not kept in a field, but it must still
    // exist in the layout.
    view = finder.findRequiredView(source, R.id.close_poll, "method 'onClickClosePoll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClosePoll(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.delete_poll, "method 'onClickDeletePoll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDeletePoll(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.close, "method 'onClickClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only closeAndDeletePoll is cleared, because it is the only field this binder set.
    target.closeAndDeletePoll = null;
  }
}
