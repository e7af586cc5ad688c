/*
 * Binds the background image, progress image and percentage text of StaticPledgeProgressView by id
 * through ButterKnife. Each view is required and cast into its field; unbind sets the three fields
 * back to null. init calls bind right after inflating, before setPledgeInfo may use the fields.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class StaticPledgeProgressView$$ViewBinder<T extends com.linecorp.linecast.ui.p7player.pledge.StaticPledgeProgressView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pledge_background, "field 'background'");
    target.background = finder.castView(view, R.id.pledge_background, "field 'background'");
    view = finder.findRequiredView(source, R.id.pledge_progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.pledge_progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.pledge_percentage, "field 'percentage'");
    target.percentage = finder.castView(view, R.id.pledge_percentage, "field 'percentage'");
  }

  @Override
  public void unbind(T target) {
    target.background = null;
    target.progress = null;
    target.percentage = null;
  }
}
