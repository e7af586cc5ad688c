/*
 * Connects the views of a home stream row to the fields of HomeStreamItem.LocalViewHolder, and
 * later releases them. bind looks up each view id inside source through the Finder, casts the view
 * to the field's declared type and assigns it. unbind sets the same nine fields back to null, so
 * the holder no longer keeps the row's views.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class HomeStreamItem$LocalViewHolder$$ViewBinder<T extends HomeStreamItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup: when the id is missing, ButterKnife puts the quoted field description
    // into the error it raises.
    view = finder.findRequiredView(source, R.id.cast_thumbnail, "field 'thumbnailView'");
    target.thumbnailView = finder.castView(view, R.id.cast_thumbnail, "field 'thumbnailView'");
    // An optional lookup with no description, so the result can be null. thumbnailVideoView then
    // stays null, which matches its @Nullable binding in the holder.
    view = finder.findOptionalView(source, R.id.cast_thumbnail_video, null);
    target.thumbnailVideoView = finder.castView(view, R.id.cast_thumbnail_video, "field 'thumbnailVideoView'");
    // The title id comes from the androidx.media R class, not the app's R. It must stay the same
    // id that the holder's @Bind uses.
    view = finder.findRequiredView(source, androidx.media.R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, androidx.media.R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.streamer_name, "field 'streamerNameView'");
    target.streamerNameView = finder.castView(view, R.id.streamer_name, "field 'streamerNameView'");
    view = finder.findRequiredView(source, R.id.live_badge, "field 'liveBadge'");
    target.liveBadge = finder.castView(view, R.id.live_badge, "field 'liveBadge'");
    view = finder.findRequiredView(source, R.id.stream_view_count, "field 'watchCountView'");
    target.watchCountView = finder.castView(view, R.id.stream_view_count, "field 'watchCountView'");
    view = finder.findRequiredView(source, R.id.pledge_container, "field 'pledgeContainer'");
    target.pledgeContainer = finder.castView(view, R.id.pledge_container, "field 'pledgeContainer'");
    view = finder.findRequiredView(source, R.id.streamer_level_bg_group, "field 'streamerLevelGroup'");
    target.streamerLevelGroup = finder.castView(view, R.id.streamer_level_bg_group, "field 'streamerLevelGroup'");
    view = finder.findRequiredView(source, R.id.private_live_icon, "field 'privateLiveIcon'");
    target.privateLiveIcon = finder.castView(view, R.id.private_live_icon, "field 'privateLiveIcon'");
  }

  /**
   * Clears every field that bind set, including the optional one. The holder must not be used to
   * draw again until bind runs again.
   */
  @Override public void unbind(T target) {
    target.thumbnailView = null;
    target.thumbnailVideoView = null;
    target.titleView = null;
    target.streamerNameView = null;
    target.liveBadge = null;
    target.watchCountView = null;
    target.pledgeContainer = null;
    target.streamerLevelGroup = null;
    target.privateLiveIcon = null;
  }
}
