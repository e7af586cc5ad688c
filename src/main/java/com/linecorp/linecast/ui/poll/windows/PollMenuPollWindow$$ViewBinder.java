/*
 * Binds PollMenuPollWindow's four image views and its title text to the inflated layout and routes
 * clicks to the matching onClick methods. Each required view is looked up and cast, failing with
 * the given field description if it is absent. Clicks go through DebouncingOnClickListener, which
 * ignores rapid repeat clicks.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class PollMenuPollWindow$$ViewBinder<T extends PollMenuPollWindow> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string appears in the exception thrown when yes_no_poll is missing from the
    // layout.
    view = finder.findRequiredView(source, R.id.yes_no_poll, "field 'yesNoPoll' and method 'onClickYesNo'");
    target.yesNoPoll = finder.castView(view, R.id.yes_no_poll, "field 'yesNoPoll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickYesNo(v);
      }
    });
    view = finder.findRequiredView(source, R.id.like_poll, "field 'likePoll' and method 'onClickLike'");
    target.likePoll = finder.castView(view, R.id.like_poll, "field 'likePoll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLike(v);
      }
    });
    view = finder.findRequiredView(source, R.id.general_poll, "field 'generalPoll' and method 'onClickGeneral'");
    target.generalPoll = finder.castView(view, R.id.general_poll, "field 'generalPoll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGeneral(v);
      }
    });
    view = finder.findRequiredView(source, R.id.close, "field 'close' and method 'onClickClose'");
    target.close = finder.castView(view, R.id.close, "field 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClose(v);
      }
    });
    // poll_title gets no click handler; only the field is bound.
    view = finder.findRequiredView(source, R.id.poll_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.poll_title, "field 'titleView'");
  }

  /**
   * Clears all five view references that bind set.
   */
  @Override public void unbind(T target) {
    target.yesNoPoll = null;
    target.likePoll = null;
    target.generalPoll = null;
    target.close = null;
    target.titleView = null;
  }
}
