/*
 * Connects a PledgeOngoingFanListDialogFragment to its inflated layout through ButterKnife. bind
 * looks up each view id in source, stores the views in the fragment's package-private fields and
 * hooks up three click handlers. unbind clears those fields again. The fragment calls
 * ButterKnife.bind after inflating and ButterKnife.unbind in onDestroyView, so the fields are
 * usable only between those two calls.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class PledgeOngoingFanListDialogFragment$$ViewBinder<T extends com.linecorp.linecast.ui.p7player.pledge.PledgeOngoingFanListDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: a missing id makes findRequiredView fail, and the quoted string names
   * the field or method in that failure.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.status_ongoing, "field 'statusOngoing'");
    target.statusOngoing = view;
    view = finder.findRequiredView(source, R.id.status_failed, "field 'statusFailed'");
    target.statusFailed = view;
    view = finder.findRequiredView(source, R.id.status_completed, "field 'statusCompleted'");
    // castView converts the found View to the field's declared type, here TextView; the two plain
    // View fields skip this step.
    target.statusCompleted = finder.castView(view, R.id.status_completed, "field 'statusCompleted'");
    view = finder.findRequiredView(source, R.id.status_archived, "field 'statusArchived'");
    target.statusArchived = finder.castView(view, R.id.status_archived, "field 'statusArchived'");
    view = finder.findRequiredView(source, R.id.period, "field 'period'");
    target.period = finder.castView(view, R.id.period, "field 'period'");
    view = finder.findRequiredView(source, androidx.media.R.id.title, "field 'title'");
    target.title = finder.castView(view, androidx.media.R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.close, "method 'onClickClose'");
    // DebouncingOnClickListener lets rapid repeated taps reach the fragment's handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
    view = finder.findRequiredView(source, R.id.background, "method 'onClickBackground'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBackground();
      }
    });
    view = finder.findRequiredView(source, R.id.content, "method 'onClickContent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickContent();
      }
    });
  }

  /**
   * Only the seven view fields are cleared; the click listeners set in bind stay on their views.
   */
  @Override
  public void unbind(T target) {
    target.statusOngoing = null;
    target.statusFailed = null;
    target.statusCompleted = null;
    target.statusArchived = null;
    target.period = null;
    target.title = null;
    target.recyclerView = null;
  }
}
