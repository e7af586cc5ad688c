/*
 * Binds FanRankingItem's row holder. bind looks up the six ranking-row views with
 * findRequiredView, which fails with the quoted field name if an id is missing from the layout,
 * and casts each one to its field's type, including the FrameThumbnail and LevelTextView
 * components; unbind sets the same six fields back to null.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class FanRankingItem$LocalViewHolder$$ViewBinder<T extends FanRankingItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ranking_number, "field 'rankingNumber'");
    target.rankingNumber = finder.castView(view, R.id.ranking_number, "field 'rankingNumber'");
    view = finder.findRequiredView(source, R.id.profile_image_container, "field 'profileImageContainer'");
    target.profileImageContainer = finder.castView(view, R.id.profile_image_container, "field 'profileImageContainer'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.level, "field 'userLevel'");
    target.userLevel = finder.castView(view, R.id.level, "field 'userLevel'");
    view = finder.findRequiredView(source, R.id.ranking_score, "field 'score'");
    target.score = finder.castView(view, R.id.ranking_score, "field 'score'");
    view = finder.findRequiredView(source, R.id.profile_ranking_badge, "field 'profileRankingBadge'");
    target.profileRankingBadge = finder.castView(view, R.id.profile_ranking_badge, "field 'profileRankingBadge'");
  }

  @Override
  public void unbind(T target) {
    // Clearing every field that bind set keeps the holder from referencing the row's views after
    // unbinding.
    target.rankingNumber = null;
    target.profileImageContainer = null;
    target.name = null;
    target.userLevel = null;
    target.score = null;
    target.profileRankingBadge = null;
  }
}
