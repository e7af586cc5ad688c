/*
 * Wires a PledgeCompletedFragment to its inflated layout: bind looks up five views by id, casts
 * them into the fragment's fields and attaches click listeners that call the fragment's close,
 * background and content handlers. unbind clears the five view fields so the fragment stops
 * holding views after its view is destroyed, while the click listeners stay on the views
 * themselves.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.linecast.widget.FrameProgressView;
import com.linecorp.live.R;

public class PledgeCompletedFragment$$ViewBinder<T extends PledgeCompletedFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the layout, and the quoted text names the
    // field in that error, so every view bound here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.status_completed, "field 'statusCompleted'");
    target.statusCompleted = finder.castView(view, R.id.status_completed, "field 'statusCompleted'");
    view = finder.findRequiredView(source, androidx.media.R.id.title, "field 'title'");
    target.title = finder.castView(view, androidx.media.R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.ruby_current, "field 'rubyCurrent'");
    target.rubyCurrent = finder.castView(view, R.id.ruby_current, "field 'rubyCurrent'");
    view = finder.findRequiredView(source, R.id.ruby_total, "field 'rubyTotal'");
    target.rubyTotal = finder.castView(view, R.id.ruby_total, "field 'rubyTotal'");
    view = finder.findRequiredView(source, R.id.pledge_particle, "field 'pledgeParticle'");
    target.pledgeParticle = finder.castView(view, R.id.pledge_particle, "field 'pledgeParticle'");
    view = finder.findRequiredView(source, R.id.close, "method 'onClickClose'");
    // The debouncing listener ignores further clicks arriving in quick succession, so a double tap
    // calls onClickClose once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickClose();
      }
    });
    view = finder.findRequiredView(source, R.id.root_layout, "method 'onClickBackground'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickBackground();
      }
    });
    view = finder.findRequiredView(source, R.id.content, "method 'onClickContent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickContent();
      }
    });
  }

  @Override public void unbind(T target) {
    target.statusCompleted = null;
    target.title = null;
    target.rubyCurrent = null;
    target.rubyTotal = null;
    target.pledgeParticle = null;
  }
}
