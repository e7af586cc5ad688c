/*
 * Looks up five pledge views by id for PledgeOngoingIconViewHolder: the icon layer, the status
 * container, and the ongoing, failed and completed text views. Every lookup is required, so a
 * layout missing any of these ids makes bind fail. Unbind nulls all five fields so the holder no
 * longer points at the released view tree.
 */
package com.linecorp.linecast.ui.p7player.pnr;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.p7player.pledge.PledgeFloatingLayer;
import com.linecorp.live.R;

public class PledgeOngoingIconViewHolder$$ViewBinder<T extends PledgeOngoingIconViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.pledgeIcon = finder.castView((View) finder.findRequiredView(source, R.id.pledge_icon, "field 'pledgeIcon'"), R.id.pledge_icon, "field 'pledgeIcon'");
    // There is no cast step here because the field is declared as a plain View.
    target.pledgeStatusContainer = (View) finder.findRequiredView(source, R.id.pledge_status_container, "field 'pledgeStatusContainer'");
    target.pledgeStatusOngoing = finder.castView((View) finder.findRequiredView(source, R.id.pledge_status_ongoing, "field 'pledgeStatusOngoing'"), R.id.pledge_status_ongoing, "field 'pledgeStatusOngoing'");
    target.pledgeStatusFailed = finder.castView((View) finder.findRequiredView(source, R.id.pledge_status_failed, "field 'pledgeStatusFailed'"), R.id.pledge_status_failed, "field 'pledgeStatusFailed'");
    target.pledgeStatusCompleted = finder.castView((View) finder.findRequiredView(source, R.id.pledge_status_completed, "field 'pledgeStatusCompleted'"), R.id.pledge_status_completed, "field 'pledgeStatusCompleted'");
  }

  @Override
  public void unbind(T target) {
    target.pledgeIcon = null;
    target.pledgeStatusContainer = null;
    target.pledgeStatusOngoing = null;
    target.pledgeStatusFailed = null;
    target.pledgeStatusCompleted = null;
  }
}
