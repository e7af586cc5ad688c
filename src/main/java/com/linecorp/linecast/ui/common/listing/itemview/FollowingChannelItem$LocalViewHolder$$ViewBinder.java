/*
 * Connects the views of the following-channel row layout to FollowingChannelItem.LocalViewHolder
 * and clears them on unbind. The first six fields are required views, so a layout missing any of
 * them fails during bind with an error naming that field. The last two are optional lookups.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class FollowingChannelItem$LocalViewHolder$$ViewBinder<T extends FollowingChannelItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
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
    view = finder.findRequiredView(source, R.id.ranking_score, "field 'rankingScore'");
    target.rankingScore = finder.castView(view, R.id.ranking_score, "field 'rankingScore'");
    view = finder.findRequiredView(source, R.id.btn_follow, "field 'followButton'");
    target.followButton = finder.castView(view, R.id.btn_follow, "field 'followButton'");
    // Optional lookup: when the layout has no live_indicator, the field is left null, which
    // matches the @Nullable mark on the holder's field.
    view = finder.findOptionalView(source, R.id.live_indicator, null);
    target.liveIndicator = view;
    view = finder.findOptionalView(source, R.id.live_badge, null);
    target.liveBadge = finder.castView(view, R.id.live_badge, "field 'liveBadge'");
  }

  @Override
  public void unbind(T target) {
    // Every field set in bind is reset here, so the holder keeps no references to the views after
    // unbinding.
    target.rankBadgeContainer = null;
    target.profileLeftMargin = null;
    target.profileImageView = null;
    target.userName = null;
    target.rankingScore = null;
    target.followButton = null;
    target.liveIndicator = null;
    target.liveBadge = null;
  }
}
