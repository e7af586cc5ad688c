/*
 * Generated ButterKnife binder for the poll menu. For each of the three ImageViews it looks up the
 * required view, casts it into the fragment's field, and attaches a click listener that forwards
 * to the matching onClick method. unbind nulls the fields and is reached through
 * ButterKnife.unbind in onDestroyView.
 */
package com.linecorp.linecast.p7creator;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class BroadCastingPollMenuFragment$$ViewBinder<T extends BroadCastingPollMenuFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the field and method in the description, when the layout
    // lacks the id. All three ids must therefore exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.yes_no_poll, "field 'yesNoPoll' and method 'onClickYesNo'");
    target.yesNoPoll = finder.castView(view, R.id.yes_no_poll, "field 'yesNoPoll'");
    // A DebouncingOnClickListener suppresses rapid repeat taps, so one burst of clicks forwards a
    // single onClickYesNo.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickYesNo(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.like_poll, "field 'likePoll' and method 'onClickLike'");
    target.likePoll = finder.castView(view, R.id.like_poll, "field 'likePoll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLike(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.general_poll, "field 'generalPoll' and method 'onClickGeneral'");
    target.generalPoll = finder.castView(view, R.id.general_poll, "field 'generalPoll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGeneral(p0);
      }
    });
  }

  /**
   * Clears only the view fields. The click listeners stay on views that are being discarded
   * anyway.
   */
  @Override
  public void unbind(T target) {
    target.yesNoPoll = null;
    target.likePoll = null;
    target.generalPoll = null;
  }
}
