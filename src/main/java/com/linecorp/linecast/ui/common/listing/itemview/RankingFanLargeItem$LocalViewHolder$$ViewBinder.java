/*
 * Wires the fields of a RankingFanLargeItem.LocalViewHolder to the views of a row. bind looks up
 * each view by resource ID in the source and stores it on the target. Required views go through
 * findRequiredView and castView, which use the quoted field description when a view is missing.
 * unbind sets every field back to null so the holder releases its views.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class RankingFanLargeItem$LocalViewHolder$$ViewBinder<T extends RankingFanLargeItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.profile_image, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.level, "field 'level'");
    target.level = finder.castView(view, R.id.level, "field 'level'");
    view = finder.findRequiredView(source, R.id.ruby, "field 'ruby'");
    target.ruby = finder.castView(view, R.id.ruby, "field 'ruby'");
    view = finder.findRequiredView(source, R.id.btn_follow, "field 'followButton'");
    target.followButton = finder.castView(view, R.id.btn_follow, "field 'followButton'");
    // Optional lookup: a layout without this ID leaves the field null. No cast is needed because
    // the field is a plain View.
    view = finder.findOptionalView(source, R.id.live_indicator, null);
    target.liveIndicator = view;
    view = finder.findOptionalView(source, R.id.no_live_indicator, null);
    target.noLiveIndicator = view;
    view = finder.findRequiredView(source, R.id.badge_container, "field 'badgeContainer'");
    target.badgeContainer = finder.castView(view, R.id.badge_container, "field 'badgeContainer'");
  }

  @Override
  public void unbind(T target) {
    // Every field set in bind is cleared here, including the optional ones.
    target.profileImageView = null;
    target.userName = null;
    target.level = null;
    target.ruby = null;
    target.followButton = null;
    target.liveIndicator = null;
    target.noLiveIndicator = null;
    target.badgeContainer = null;
  }
}
