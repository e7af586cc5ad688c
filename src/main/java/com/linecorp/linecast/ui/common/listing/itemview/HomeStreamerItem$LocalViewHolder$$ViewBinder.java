/*
 * Connects the five views of a home streamer row to HomeStreamerItem.LocalViewHolder. bind finds
 * each view id inside source, casts it to the field's type and assigns it. All five lookups are
 * required. unbind sets every field back to null.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class HomeStreamerItem$LocalViewHolder$$ViewBinder<T extends HomeStreamerItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout missing any of these ids makes the bind fail. The
    // quoted field name appears in the error.
    view = finder.findRequiredView(source, R.id.image_view, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image_view, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.live_indicator, "field 'ivLiveIndicator'");
    target.ivLiveIndicator = finder.castView(view, R.id.live_indicator, "field 'ivLiveIndicator'");
    view = finder.findRequiredView(source, R.id.badge_container, "field 'badgeContainer'");
    target.badgeContainer = finder.castView(view, R.id.badge_container, "field 'badgeContainer'");
    view = finder.findRequiredView(source, R.id.tv_streamer_name, "field 'tvStreamerName'");
    target.tvStreamerName = finder.castView(view, R.id.tv_streamer_name, "field 'tvStreamerName'");
    view = finder.findRequiredView(source, R.id.follower_count, "field 'followerCount'");
    target.followerCount = finder.castView(view, R.id.follower_count, "field 'followerCount'");
  }

  /**
   * After this call, the holder's view fields are null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.ivLiveIndicator = null;
    target.badgeContainer = null;
    target.tvStreamerName = null;
    target.followerCount = null;
  }
}
