/*
 * Looks up the ranking event icon image and its text label by id for
 * RankingEventOngoingIconViewHolder, failing when either is missing from the layout. On unbind it
 * nulls both fields so the holder releases the views.
 */
package com.linecorp.linecast.ui.p7player.pnr;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class RankingEventOngoingIconViewHolder$$ViewBinder<T extends RankingEventOngoingIconViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.rankingEventIcon = finder.castView((View) finder.findRequiredView(source, R.id.ranking_event_icon, "field 'rankingEventIcon'"), R.id.ranking_event_icon, "field 'rankingEventIcon'");
    target.rankingEventText = finder.castView((View) finder.findRequiredView(source, R.id.ranking_event_text, "field 'rankingEventText'"), R.id.ranking_event_text, "field 'rankingEventText'");
  }

  @Override
  public void unbind(T target) {
    target.rankingEventIcon = null;
    target.rankingEventText = null;
  }
}
