/*
 * Attaches a RankingEventViewHolder to its layout. bind looks up the icon and text views by id,
 * failing if either is missing, and assigns them to the holder's fields. unbind clears both fields
 * so the holder no longer refers to those views.
 */
package com.linecorp.linecast.ui.streamerpage;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

// Generated code from Butter Knife. Do not modify!
public class RankingEventViewHolder$$ViewBinder<T extends com.linecorp.linecast.ui.streamerpage.RankingEventViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ranking_event_icon, "field 'rankingEventIcon'");
    target.rankingEventIcon = finder.castView(view, R.id.ranking_event_icon, "field 'rankingEventIcon'");
    view = finder.findRequiredView(source, R.id.ranking_event_text, "field 'rankingEventText'");
    target.rankingEventText = finder.castView(view, R.id.ranking_event_text, "field 'rankingEventText'");
  }

  @Override public void unbind(T target) {
    target.rankingEventIcon = null;
    target.rankingEventText = null;
  }
}
