/*
 * Connects the views of the featured-user row layout to the fields of
 * FeaturedUserChoiceItem.LocalViewHolder, and clears them again. bind looks up each of the five
 * views by id in the given source and stores it, casting whenever the field's type is narrower
 * than View. unbind sets the same five fields back to null.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class FeaturedUserChoiceItem$LocalViewHolder$$ViewBinder<T extends FeaturedUserChoiceItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup: if the layout has no view with this id, the error names the quoted field.
    // liveIndicator is a plain View, so no cast follows.
    view = finder.findRequiredView(source, R.id.live_indicator, "field 'liveIndicator'");
    target.liveIndicator = view;
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.profile_image, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.badge_container, "field 'badgeContainer'");
    target.badgeContainer = finder.castView(view, R.id.badge_container, "field 'badgeContainer'");
    view = finder.findRequiredView(source, R.id.userName, "field 'userName'");
    target.userName = finder.castView(view, R.id.userName, "field 'userName'");
    view = finder.findRequiredView(source, R.id.level, "field 'level'");
    target.level = finder.castView(view, R.id.level, "field 'level'");
  }

  @Override
  public void unbind(T target) {
    target.liveIndicator = null;
    target.profileImageView = null;
    target.badgeContainer = null;
    target.userName = null;
    target.level = null;
  }
}
