/*
 * Connects the views of the following-streamer row layout to FollowingStreamerItem.LocalViewHolder
 * and clears them on unbind. Eight views are required, so a layout missing any of them fails
 * during bind with an error naming that field. live_indicator and badge_container are optional
 * lookups, which may leave their fields null.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class FollowingStreamerItem$LocalViewHolder$$ViewBinder<T extends FollowingStreamerItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rank_badge_container, "field 'rankBadgeContainer'");
    target.rankBadgeContainer = view;
    view = finder.findRequiredView(source, R.id.profile_left_margin, "field 'profileLeftMargin'");
    target.profileLeftMargin = view;
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.profile_image, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.level, "field 'level'");
    target.level = finder.castView(view, R.id.level, "field 'level'");
    // The divider between the level and the ranking score is kept as a plain View, so no cast is
    // needed.
    view = finder.findRequiredView(source, R.id.divider_between_level_and_ranking_score, "field 'rankingDivider'");
    target.rankingDivider = view;
    view = finder.findRequiredView(source, R.id.ranking_score, "field 'rankingScore'");
    target.rankingScore = finder.castView(view, R.id.ranking_score, "field 'rankingScore'");
    view = finder.findRequiredView(source, R.id.btn_follow, "field 'followButton'");
    target.followButton = finder.castView(view, R.id.btn_follow, "field 'followButton'");
    view = finder.findOptionalView(source, R.id.live_indicator, null);
    target.liveIndicator = view;
    view = finder.findOptionalView(source, R.id.badge_container, null);
    target.badgeContainer = finder.castView(view, R.id.badge_container, "field 'badgeContainer'");
  }

  @Override
  public void unbind(T target) {
    // All ten fields set in bind are cleared here, including the two optional ones.
    target.rankBadgeContainer = null;
    target.profileLeftMargin = null;
    target.profileImageView = null;
    target.userName = null;
    target.level = null;
    target.rankingDivider = null;
    target.rankingScore = null;
    target.followButton = null;
    target.liveIndicator = null;
    target.badgeContainer = null;
  }
}
