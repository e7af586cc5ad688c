/*
 * Binds PledgeFloatingLayer's five view fields to their layout ids within the given source, and
 * clears them again on unbind; the ids match the fields' @Bind annotations.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.widget.FrameProgressView;
import com.linecorp.live.R;

public class PledgeFloatingLayer$$ViewBinder<T extends PledgeFloatingLayer> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each lookup is required, so a layout lacking one of these ids fails here, with the quoted
    // text naming the field; castView then casts the view to the field's type.
    view = finder.findRequiredView(source, R.id.pledge_background, "field 'background'");
    target.background = finder.castView(view, R.id.pledge_background, "field 'background'");
    view = finder.findRequiredView(source, R.id.pledge_progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.pledge_progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.pledge_progress_timeover, "field 'progressTimerOver'");
    target.progressTimerOver = finder.castView(view, R.id.pledge_progress_timeover, "field 'progressTimerOver'");
    view = finder.findRequiredView(source, R.id.pledge_effect_completed, "field 'pledgeEffectCompleted'");
    target.pledgeEffectCompleted = finder.castView(view, R.id.pledge_effect_completed, "field 'pledgeEffectCompleted'");
    view = finder.findRequiredView(source, R.id.pledge_percentage, "field 'percentage'");
    target.percentage = finder.castView(view, R.id.pledge_percentage, "field 'percentage'");
  }

  @Override
  public void unbind(T target) {
    // Dropping the references lets the views be released once the layer is unbound.
    target.background = null;
    target.progress = null;
    target.progressTimerOver = null;
    target.pledgeEffectCompleted = null;
    target.percentage = null;
  }
}
