/*
 * Connects the nine view fields of RankingEventOngoingRankingListViewHolder to views inside
 * source, and later releases them. bind looks up each id with findRequiredView, which throws when
 * the id is absent. castView then converts the result to the field's declared type, and the quoted
 * string names the field in that error message. unbind nulls the same nine fields so the holder no
 * longer references its views.
 */
package com.linecorp.linecast.ui.p7player.pnr;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class RankingEventOngoingRankingListViewHolder$$ViewBinder<T extends RankingEventOngoingRankingListViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each assignment reads it right after it is set.
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.zero_item_view, "field 'zeroItemView'");
    // zeroItemView is declared as a plain View, so the found view is stored without castView; the
    // same holds for streamerRankingLayerView below.
    target.zeroItemView = view;
    view = finder.findRequiredView(source, R.id.streamer_ranking_layer_view, "field 'streamerRankingLayerView'");
    target.streamerRankingLayerView = view;
    view = finder.findRequiredView(source, R.id.streamer_ranking, "field 'streamerRanking'");
    target.streamerRanking = finder.castView(view, R.id.streamer_ranking, "field 'streamerRanking'");
    view = finder.findRequiredView(source, R.id.streamer_profile, "field 'streamerProfile'");
    target.streamerProfile = finder.castView(view, R.id.streamer_profile, "field 'streamerProfile'");
    view = finder.findRequiredView(source, R.id.streamer_name, "field 'streamerName'");
    target.streamerName = finder.castView(view, R.id.streamer_name, "field 'streamerName'");
    view = finder.findRequiredView(source, R.id.streamer_level, "field 'streamerLevel'");
    target.streamerLevel = finder.castView(view, R.id.streamer_level, "field 'streamerLevel'");
    view = finder.findRequiredView(source, R.id.streamer_score, "field 'streamerScore'");
    target.streamerScore = finder.castView(view, R.id.streamer_score, "field 'streamerScore'");
    view = finder.findRequiredView(source, R.id.counting_layout, "field 'countingLayout'");
    target.countingLayout = finder.castView(view, R.id.counting_layout, "field 'countingLayout'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
    target.zeroItemView = null;
    target.streamerRankingLayerView = null;
    target.streamerRanking = null;
    target.streamerProfile = null;
    target.streamerName = null;
    target.streamerLevel = null;
    target.streamerScore = null;
    target.countingLayout = null;
  }
}
